/*
 * Fills a pop-up with the folders under /Library/Audio/MIDI Devices that contain an "images"
 * entry. It loads the image files of the chosen set and draws them as a grid of 128-point cells. A
 * click posts "newIconSelected" with the clicked image's full path. awakeFromNib fixes the grid
 * geometry from the view width, and drawRect and mouseDown share it in flipped coordinates.
 * mIconSetLocation stays parallel to the pop-up items.
 */
import com.apple.cocoa.application.NSBezierPath;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSScrollView;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

public class IconView extends NSView implements FilenameFilter {

	/**
	 * This folder gets a localized pop-up title, while its stored path keeps the raw name.
	 */
	private static final String	smAppleGenericDirectory = "Generic";
	private static final NSSize	smMaxIconSize = new NSSize(128, 128);
	private static final NSColor smBackgroundColor = NSColor.colorWithCalibratedWhite(1, 1);
	
	private NSPopUpButton	uiIconSetPopUp;
	private Vector			mIconSetLocation;	// Array of Strings
	private String			mSelectedIconSet;
	/**
	 * Order here is both the drawing order and the order mouseDown indexes into.
	 */
	private Vector			mIcons;	// Array of Object[] { filename, image }
		
	private float 			mIconSpacing;
	private int				mIconsPerRow;

	public IconView(NSRect frame)
	{
		super(frame);
	}

	public void awakeFromNib()
	{
		mIconSetLocation = new Vector();
		mIcons = new Vector();
        ((NSScrollView)superview().superview()).setHasHorizontalScroller(false);			
		// A width of 600 gives 4 icons per row and spacing (600 - 512) / 5 = 17.6. The width must
		// be at least 128, since later steps divide and take remainders by mIconsPerRow.
		mIconsPerRow = (int)(frame().size().width() / smMaxIconSize.width());
		mIconSpacing = (frame().size().width() - mIconsPerRow * smMaxIconSize.width()) / (mIconsPerRow + 1);
		_populateDirectoryList();
		iaIconSetSelectionChanged(this);
	}

	public void drawRect(NSRect inRect)
	{
		smBackgroundColor.set();
		NSBezierPath.fillRect(inRect);
		
		for(int i = 0; i < mIcons.size(); i++)
		{
			Object ar[] = (Object[])mIcons.elementAt(i);
			NSImage currentImage = (NSImage)ar[1];
			
			// For i = 5 with 4 per row and spacing 17.6: column 1, x = 163.2; y = 291.2 is the
			// lower edge of row 1. Subtracting yCentering raises smaller images to the cell's
			// middle.
			float x = (i % mIconsPerRow) * (smMaxIconSize.width() + mIconSpacing) + mIconSpacing;
			float y = ((i / mIconsPerRow) + 1) * (smMaxIconSize.height() + mIconSpacing);
			
			float xCentering = (smMaxIconSize.width() - currentImage.size().width()) * 0.5f;
			float yCentering = (smMaxIconSize.height() - currentImage.size().height()) * 0.5f;
			
			currentImage.compositeToPoint(new NSPoint(x + xCentering, y - yCentering), NSImage.CompositeSourceOver);
		}
    }

	public void iaIconSetSelectionChanged(Object sender)
	{
		// An index of -1 means no item is selected, for example with an empty pop-up; the previous
		// icons then stay.
		if (uiIconSetPopUp.indexOfSelectedItem() >= 0)
		{
			mSelectedIconSet = (String)mIconSetLocation.elementAt(uiIconSetPopUp.indexOfSelectedItem());
	
			mIcons.removeAllElements();
	
			File iconSet = new File("/Library/Audio/MIDI Devices/" + mSelectedIconSet);
			
			// Only names that accept passes are listed.
			String icons[] = iconSet.list(this);
			
			if (icons != null)
			{
				for(int i = 0; i < icons.length; i++)
				{
					try
					{
						NSImage currentImage = new NSImage("/Library/Audio/MIDI Devices/" + mSelectedIconSet + File.separator + icons[i], false);
						mIcons.addElement(new Object[] { icons[i], currentImage });
					}
					catch (Exception e)	{/* Ignore unloadable icons */}
				}
				
				// Nine files at 4 per row need 3 rows: 3 * 145.6 + 17.6 = 454.4. This height is
				// raised to the clip view's height so the background fills the visible area.
				int heightInUnits = (int)Math.ceil((float)icons.length / mIconsPerRow);
				float heightInPixels = heightInUnits * (mIconSpacing + smMaxIconSize.height()) + mIconSpacing;
				heightInPixels = Math.max(heightInPixels, superview().frame().height());
				setFrame(new NSRect(frame().origin(), new NSSize(frame().size().width(), heightInPixels)));
				setNeedsDisplay(true);
			}
		}
	}

	/**
	 * Walks across the columns alternating gap and cell; a click in a gap, edges included, selects
	 * nothing. With spacing 17.6, x = 170 lands in the cell spanning 163.2 to 291.2, column 1.
	 * Rows are found the same way.
	 */
	public void mouseDown(NSEvent inEvent)
	{
		NSPoint mouseLocationInView = convertPointFromView(inEvent.locationInWindow(), null);
		float xPos = 0, yPos = 0, xUnit = 0, yUnit = 0;
	
		if (mouseLocationInView.x() < 0 || mouseLocationInView.y() < 0)
			return;
	
		int cycle = 0;
		
		while (true)
		{
			// click fell into the spacing between icons
			if (mouseLocationInView.x() >= xPos && mouseLocationInView.x() <= xPos + mIconSpacing)
				return;
			xPos += mIconSpacing;
			if (mouseLocationInView.x() >= xPos && mouseLocationInView.x() <= xPos + smMaxIconSize.width())
			{
				xUnit = cycle;
				break;
			}
			xPos += smMaxIconSize.width();
			cycle++;
		}
	
		cycle = 0;
		
		while (true)
		{
			// click fell into the spacing between icons
			if (mouseLocationInView.y() >= yPos && mouseLocationInView.y() <= yPos + mIconSpacing)
				return;
			yPos += mIconSpacing;
			if (mouseLocationInView.y() >= yPos && mouseLocationInView.y() <= yPos + smMaxIconSize.height())
			{
				yUnit = cycle;
				break;
			}
			yPos += smMaxIconSize.height();
			cycle++;
		}
	
		// Indices past the last icon are ignored.
		int iconSelected = (int)(yUnit * mIconsPerRow + xUnit);
		
		if (iconSelected < mIcons.size())
		{
			Object ar[] = (Object[])mIcons.elementAt(iconSelected); 
			String iconPath = mSelectedIconSet + File.separator + (String)ar[0];
			NSNotificationCenter.defaultCenter().postNotification("newIconSelected", "/Library/Audio/MIDI Devices/" + iconPath);
		}
	}

	/**
	 * The pop-up title and stored path are appended together, keeping their indices aligned.
	 * Folder names are matched against "images" case-insensitively. An unreadable base folder
	 * leaves the pop-up empty.
	 */
	private void _populateDirectoryList()
	{
		uiIconSetPopUp.removeAllItems();
		mIconSetLocation.removeAllElements();

		File parentDir = new File("/Library/Audio/MIDI Devices/");
		String[] MIDIDeviceDirContents = parentDir.list();
		if (MIDIDeviceDirContents != null)
		{
			for(int i = 0; i < MIDIDeviceDirContents.length; i++)
			{
				File currentPackage = new File("/Library/Audio/MIDI Devices/" + MIDIDeviceDirContents[i]);

				if(currentPackage.isDirectory())
				{
					String[] packageContents = currentPackage.list();
					
					if (packageContents != null)	
						for(int j = 0; j < packageContents.length; j++)
							if(packageContents[j].toLowerCase().equals("images"))
							{
								String currentTitle = MIDIDeviceDirContents[i];
								if (currentTitle.equals(smAppleGenericDirectory)) currentTitle = NSBundle.localizedString(smAppleGenericDirectory);
								uiIconSetPopUp.addItem(currentTitle);
								mIconSetLocation.addElement(MIDIDeviceDirContents[i] + File.separator + packageContents[j]);
							}
				}
			}
		}
	}
	
	/**
	 * Opaque because drawRect first fills the whole rect with white.
	 */
	public boolean isOpaque() { return true; }
    
    /**
     * Flipped so y grows downward, which the row arithmetic in drawRect and mouseDown depends on.
     */
    public boolean isFlipped() { return true; }
    
    /**
     * Takes the text after the last dot, lower-cased, so "Synth.PNG" is accepted; names without a
     * dot are rejected.
     */
    public boolean accept(File dir, String name)
	{
		int separatorIndex = name.lastIndexOf('.');
		if (separatorIndex < 0)	{ return false; }
		
		String extension = name.substring(separatorIndex + 1, name.length()).toLowerCase();
		if (!(extension.equals("tiff") ||  extension.equals("tif") || extension.equals("icns") || extension.equals("png") || extension.equals("gif") || extension.equals("jpeg")	|| extension.equals("jpg"))) { return false; }
		return true;
	}	
}
