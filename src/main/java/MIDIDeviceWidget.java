import com.apple.audio.CAException;
import com.apple.audio.midi.MIDIConstants;
import com.apple.audio.midi.MIDIDevice;
import com.apple.audio.midi.MIDIEndpoint;
import com.apple.audio.midi.MIDIEntity;
import com.apple.audio.midi.MIDIObject;
import com.apple.cocoa.application.NSAffineTransform;
import com.apple.cocoa.application.NSBezierPath;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSGraphics;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSize;

///////////////////////////////////////////////////////////////////////////////////////////////////
//
//  MIDIDeviceWidget.java:  Visual representation / selection proxy for a MIDI device
//
///////////////////////////////////////////////////////////////////////////////////////////////////



/*
*  This widget keeps track of its size and knows how to draw a MIDI device.
*/
public class MIDIDeviceWidget extends SelectableWidget
{

    // Layout Data
    private static final NSPoint smDefaultLocation           = new NSPoint(0.0f, 0.0f);
    
    // Device manager configs
    private final static float smDeviceToEntitySpacing       = -1.0f;
    private final static float smEntityToEntitySpacing       = 5.0f;
    private final static float smIconSpacing                 = 10.0f;
    private final static float smBorderThickness             = 2.0f;
    public final static String smMIDIDeviceBaseDirectory     = "/Library/Audio/MIDI Devices/";
    private final static String smGenericIconLocation        = "Generic/Images/";
    private final static String smDefaultDeviceIconLocation  = smMIDIDeviceBaseDirectory + smGenericIconLocation + "Interface1.tiff";
    private final static String smDefaultExternalDeviceIconLocation  = smMIDIDeviceBaseDirectory + smGenericIconLocation + "Keyboard.tiff";
    /**
     * This single image is shared by every widget whose icon fails to load.
     */
    public final static NSImage smIconNotFoundIcon = new NSImage(NSBundle.mainBundle().pathForResource("MissingDevice", "tiff"), false);
    

    /**
     * The tab images are indexed as [external 0/1][display state][flipped 0/1]. Only display
     * states 0 and 1 are loaded by _loadImageSet.
     */
    private static NSImage smDeviceLeft[][][]   = new NSImage[2][3][2];
    private static NSImage smDeviceCenter[][][] = new NSImage[2][3][2];
    private static NSImage smDeviceRight[][][]  = new NSImage[2][3][2];

    // Offline fraction (translate into alpha)
    private final static float smOnlineFraction  = 1.0f;
    private final static float smOfflineFraction = 0.4f;
    private final static NSColor  smDeviceOnlineBorderColor   = NSColor.colorWithCalibratedWhite(0.0f, smOnlineFraction);
    private final static NSColor  smDeviceOfflineBorderColor  = NSColor.colorWithCalibratedWhite(0.0f, smOfflineFraction);
    /**
     * Index 0 holds the deselected fill and index 1 the selected fill. Both are rebuilt by
     * _configureSelectionColors.
     */
    private final static NSColor  smDeviceBoxColor[]          = new NSColor[3];  // deselected, selected
    /**
     * Index 0 is black text for internal devices, 1 is white text for external devices, and 2 is
     * gray text for offline devices.
     */
    private static NSDictionary smDeviceFont[]                = new NSDictionary[3];

    /**
     * This is static, so setIconSize changes the value for every widget of this class, not just
     * this one.
     */
    private static float smIconSize = 64.0f;



    private String deviceName;
    private NSImage mIcon;
    private NSImage mStoredIcon;
    private boolean mIsExternal;
    private boolean mIsOffline;
    private boolean mIsV1DriverOwned;
    private int mUniqueID;

    // Cached display data
    private NSAttributedString mDisplayDeviceName[]      = new NSAttributedString[2];     // normal / offline
    private NSPoint mDisplayNamePoint;
    private NSPoint mDisplayTabPoint;
    private NSPoint mIconDrawPoint;
    private NSBezierPath deviceFillBox;
    private NSBezierPath deviceStrokeBox;
    private NSImage mDeviceCenter[][] = new NSImage[3][2];       // stretched center tabs

    static
    {
        // Load the title bar images
        _loadImages();

        // Configure the device fonts.
        smDeviceFont[0] = new NSDictionary(new Object[] {NSFont.systemFontOfSize(13.0f), NSColor.colorWithCalibratedWhite(0.0f, 1.0f)},
                                            new Object[] {"NSFont", "NSColor"});
        smDeviceFont[1] = new NSDictionary(new Object[] {NSFont.systemFontOfSize(13.0f), NSColor.colorWithCalibratedWhite(1.0f, 1.0f)},
                                            new Object[] {"NSFont", "NSColor"});
        smDeviceFont[2] = new NSDictionary(new Object[] {NSFont.systemFontOfSize(13.0f), NSColor.colorWithCalibratedWhite(0.5f, 1.0f)},
                                            new Object[] {"NSFont", "NSColor"});

        // Establish the related fill colors
        _configureSelectionColors();
    }




    /*
     *  Constructor
     */
    public MIDIDeviceWidget(MIDIDevice device, boolean isExternal) throws CAException
    {
        // The starting location is only a placeholder; layout sets the real position.
        super(device, MIDIDeviceWidget.smDefaultLocation);   // Will be moved upon layout anyway

        // Determine whether or not this device is external
        mIsExternal = isExternal;
        mIsFlipped  = false;

        // Listen for System Color Updates
        NSNotificationCenter.defaultCenter().addObserver(this,
                                new NSSelector("_systemColorUpdated", new Class[]{null}),
                                "NSSystemColorsDidChangeNotification",
                                null );

        ////////////////////////////////////////////////////////////////////////
        // Determine whether to display an internal device or an external one
        int external = 0;
        if (mIsExternal)
            external = 1;

        // Determine if driver version = 1 to handle elements manually
        mIsV1DriverOwned = false;

        try {
            // If the version cannot be read, the device is treated as not version 1 and its entity
            // widgets are built.
            int versionNumber = ((MIDIDevice)this.getModel()).getProperty( MIDIConstants.kMIDIPropertyDriverVersion);
            if (versionNumber == 1)
                mIsV1DriverOwned = true;
        } catch (CAException e) {
        }

        // Determine device icon
        String iconLocation = null;

        // Determine whether to load the custom icon or to fall back on a generic icon
        try {
            // If the image property cannot be read, a generic icon is chosen based on whether the
            // device is external.
            iconLocation = device.getStringProperty(MIDIConstants.kMIDIPropertyImage).toString();
        } catch (CAException e) {
            if (mIsExternal)
                iconLocation = MIDIDeviceWidget.smDefaultExternalDeviceIconLocation;
            else
                iconLocation = MIDIDeviceWidget.smDefaultDeviceIconLocation;
        }

        // Load & scale the custom icon or the generic icon
        try {
            mStoredIcon = new NSImage(iconLocation, false);
        } catch (Exception e) {
            // Any failure creating the image falls back to the shared missing-device icon. That
            // means a setScalesWhenResized call on it also affects that shared icon.
            mStoredIcon = smIconNotFoundIcon;
        }
            
        mStoredIcon.setScalesWhenResized(true);
        setIconSize(MIDIDeviceWidget.smIconSize);

        // Determine if this device is online
        try {
            // Only the value 1 means offline. A read failure counts as online.
            int offlineProperty = ((MIDIDevice)this.getModel()).getProperty( MIDIConstants.kMIDIPropertyOffline);

            if (offlineProperty == 1)
                mIsOffline = true;

            else
                mIsOffline = false;

        } catch (CAException e) {
            mIsOffline = false;
        }

        // Obtain the UID of this device
        mUniqueID = ((MIDIObject)this.getModel()).getProperty( MIDIConstants.kMIDIPropertyUniqueID);

        // Build this widget.
        this._constructWidget();
    }



    /*
     *  Set this device's name.
     */
    public void setName(String newName) throws CAException
    {
        // A null or unchanged name skips the relayout. Layout reads the name again from the
        // device's name property.
        if ((newName != null) && (!newName.equals(this.deviceName)))
        {
            this.deviceName = newName;
            this._layoutWidget(true);
        }
    }


    /*
     *  Set this device's icon.
     */
    public void setIcon(NSImage newIcon) throws CAException
    {
        // This is a reference comparison. A different NSImage object with the same content still
        // triggers rescaling and relayout.
        if ((newIcon != null) && (newIcon != this.mStoredIcon))
        {
            this.mStoredIcon = newIcon;
                
            this.mStoredIcon.setScalesWhenResized(true);

            this.setIconSize(MIDIDeviceWidget.smIconSize);

            this._layoutWidget(true);
        }
    }


    /*
     *  Return a handle to storedIcon (*NOT* the scaled version)
     */
    final public NSImage getIcon()
    {
        return this.mStoredIcon;
    }


    /*
     *  Set the size of this device's icon.
     */
    public void setIconSize(float inIconSize) throws CAException
    {
        // Store the new icon size
        MIDIDeviceWidget.smIconSize = inIconSize;
        
        // Scale the stored icon if necessary
        try {
            // Scaling is done on a clone so that mStoredIcon keeps its original size. Every later
            // call rescales from that original rather than from an already-shrunk copy. If the
            // clone throws, mIcon keeps its previous image, which is null on the first call.
            this.mIcon = (NSImage)this.mStoredIcon.clone();

        } catch (Exception e) {
            e.printStackTrace();
        }
            
        // The stored icon is treated as a 128-point original, so the requested size becomes a
        // ratio. For example, a size of 64 gives a factor of 0.5, and a 128x128 image becomes
        // 64x64. Math.floor keeps both dimensions on whole points.
        float scaleFactor = inIconSize / 128.0f;
        this.mIcon.setSize(new NSSize( (float) Math.floor(this.mStoredIcon.size().width() * scaleFactor), (float) Math.floor(this.mStoredIcon.size().height() * scaleFactor)) );
            
        // Update the layout
        this._layoutWidget(false);
    }


    /*
     *  Refresh the state of this device
     *
     *  returns:        Whether the status has changed
     */
    public boolean refreshState()
    {
        boolean needsDisplay = false;

        try {
            // Check if this has gone offline
            int intIsOffline = ((MIDIDevice)this.getModel()).getProperty( MIDIConstants.kMIDIPropertyOffline);
            boolean isOffline;

            if (intIsOffline == 1)
                isOffline = true;
            else
                isOffline = false;
            
            // The method returns true only when the offline flag actually flips. Read failures
            // leave the state unchanged and return false.
            if (isOffline != this.mIsOffline)
            {
                this.mIsOffline = isOffline;
                needsDisplay = true;
            }
        } catch (CAException e) {
        }

        return (needsDisplay);
    }


    /*
     *  Return this device's name.
     */
    public String getName()
    {
        return this.deviceName;
    }
    
    
    /*
     *  Retrieve the UID of this device.
     *
     *  returns:        A unique id for this device
     */
    public int getUniqueID()
    {
        return this.mUniqueID;
    }
    
    
    /*
     *  Return whether this device is external or internal.
     */
    final public boolean isExternal()
    {
        return this.mIsExternal;
    }


    /*
     *  Return the size of this device.
     */
    public NSSize size()
    {
        // The reported height includes the title tab above the box. All tab images share one
        // height, so the first image stands for all of them.
        return new NSSize(this.deviceFillBox.bounds().size().width(), this.deviceFillBox.bounds().size().height() + MIDIDeviceWidget.smDeviceCenter[0][0][0].size().height());
    }


    /*
     *  Draw this device at the proper location
     */
    protected void _drawAtPointImplementation(NSPoint inDrawingPoint)
    {
        NSAffineTransform mTranslation = NSAffineTransform.transform();
            mTranslation.translateXYBy(inDrawingPoint.x(), inDrawingPoint.y());

        float yOffset = 0.0f;
        int isFlipped = 0;
        if (this.mIsFlipped)
        {
            isFlipped = 1;
            // When flipped, the offset spans the whole widget: the top of the box plus the tab
            // height.
            yOffset += (this.deviceFillBox.bounds().maxY() + MIDIDeviceWidget.smDeviceCenter[0][0][0].size().height());
        }

        // Determine border color & alpha fraction.
        NSColor boxDrawColor = MIDIDeviceWidget.smDeviceOnlineBorderColor;
        // Offline devices draw the tabs and icon at 0.4 alpha, matching the offline border color.
        float fraction = 1.0f;

        if (this.mIsOffline)
        {
            fraction = MIDIDeviceWidget.smOfflineFraction;
            boxDrawColor = MIDIDeviceWidget.smDeviceOfflineBorderColor;
        }

        int isExternal = 0;
        if (this.mIsExternal)
            isExternal = 1;

        //----------------------------------------------------------------------
        //  The following line is a little tricky, here's how it works:  the 
        //  deviceFillBox & deviceStrokeBoxes are in Quartz (non-flipped) 
        //  coordinates, while the flipped/non-flipped versions of the graphics
        //  are drawn w.r.t. the widgets default / flipped coordinates.  This
        //  can make the following calculations confusing.  When drawn non-flipped
        //  the deviceFillBox is flipped relative to the non-flipped widget image.
        //  When the widget is flipped, therefore, this box must be restored with
        //  the translation below.
        //----------------------------------------------------------------------
        NSAffineTransform flipTransform = NSAffineTransform.transform();

        // The box paths are built unflipped from y = 0. In the flipped case this shifts them so
        // they sit below the tab instead of overlapping it.
        if (this.mIsFlipped)
            flipTransform.translateXYBy(0.0f, yOffset - deviceFillBox.bounds().height());

        // Set the color & draw the box
        MIDIDeviceWidget.smDeviceBoxColor[this.mDisplayState].set();
        // The fill goes down before the stroke so the 2-point border stays visible on top of it.
        mTranslation.transformBezierPath(flipTransform.transformBezierPath(deviceFillBox)).fill();
        boxDrawColor.set();
        mTranslation.transformBezierPath(flipTransform.transformBezierPath(deviceStrokeBox)).stroke();

        // Draw the top tab (Left, Center, & Right are all the same height)
        NSImage left = MIDIDeviceWidget.smDeviceLeft[isExternal][this.mDisplayState][isFlipped];
        NSImage center = this.mDeviceCenter[this.mDisplayState][isFlipped];
        NSImage right = MIDIDeviceWidget.smDeviceRight[isExternal][this.mDisplayState][isFlipped];

        float xPos = this.mDisplayTabPoint.x(), yPos = this.mDisplayTabPoint.y();
        // In the flipped case the tab moves from above the box down to the origin. The tab height
        // is added back because images composite from their lower corner.
        if (this.mIsFlipped)
            yPos += ( -yOffset + MIDIDeviceWidget.smDeviceCenter[0][0][0].size().height() );

        // Each tab piece starts where the previous one ended. Left, stretched center and right
        // together span the full box width.
        left.compositeToPointWithFraction( new NSPoint(inDrawingPoint.x() + xPos, inDrawingPoint.y() + yPos), NSImage.CompositeSourceOver, fraction);
        xPos += left.size().width();

        center.compositeToPointWithFraction( new NSPoint(inDrawingPoint.x() + xPos, inDrawingPoint.y() + yPos), NSImage.CompositeSourceOver, fraction);
        xPos += center.size().width();

        right.compositeToPointWithFraction( new NSPoint(inDrawingPoint.x() + xPos, inDrawingPoint.y() + yPos), NSImage.CompositeSourceOver, fraction);
        xPos += right.size().width();

        // The name's y position is reset here so the tab's vertical adjustment does not carry over
        // to the name.
        yPos = 0.0f;
        if (this.mIsFlipped)
            yPos = -yOffset + MIDIDeviceWidget.smDeviceCenter[0][0][0].size().height();

        if (this.mIsOffline)
            NSGraphics.drawAttributedString(this.mDisplayDeviceName[1], new NSPoint(this.mDisplayNamePoint.x() + inDrawingPoint.x(), this.mDisplayNamePoint.y() + inDrawingPoint.y() + yPos));
        else
            NSGraphics.drawAttributedString(this.mDisplayDeviceName[0], new NSPoint(this.mDisplayNamePoint.x() + inDrawingPoint.x(), this.mDisplayNamePoint.y() + inDrawingPoint.y() + yPos));

        yPos = 0.0f;
        if (this.mIsFlipped)
            yPos = MIDIDeviceWidget.smDeviceCenter[0][0][0].size().height();
        
        // The icon's own height is added to the y coordinate on top of mIconDrawPoint. In the
        // flipped case it is also shifted by the tab height.
        this.mIcon.compositeToPointWithFraction( new NSPoint(inDrawingPoint.x() + this.mIconDrawPoint.x(), inDrawingPoint.y() + this.mIconDrawPoint.y() + this.mIcon.size().height() + yPos), NSImage.CompositeSourceOver, fraction);
    }


    /*
     *  Only identify points inside the border of the device;  not its children.
     */
    protected SelectableWidget _pointInWidgetImplementation(NSPoint inHitDetectionPoint)
    {
        SelectableWidget fittedWidget = null;

        if (this.deviceFillBox.containsPoint(inHitDetectionPoint) == true)
            fittedWidget = this;

        else
        {
            NSSize boxSize = this.deviceFillBox.bounds().size();
            // The height uses the non-flipped tab, and it matches the size() height. This lets a
            // hit on the title tab select the device as well as a hit on the box itself.
            float height = (boxSize.height() + this.mDeviceCenter[this.mDisplayState][0].size().height());

            // This rect starts at (1, 1) and covers the box plus the tab above it. It is only
            // checked when the fill box itself missed the point.
            NSRect deviceRect = new NSRect(new NSPoint(1.0f, 1.0f), new NSSize(boxSize.width() + 1.0f, height));
            
            if (deviceRect.containsPoint(inHitDetectionPoint, true) == true){
                fittedWidget = this;
            }
        }

        return fittedWidget;
    }


    /*
     *  Construct this widget.
     */
    private void _constructWidget() throws CAException
    {
        // Construct a "command" group for each element of this device.
        MIDIDevice device = (MIDIDevice)this.getModel();

        // Entity widgets are only built when the driver is not version 1
        if (this.mIsV1DriverOwned == false)
        {
            MIDIEntityWidget MEWidget;

            // Create a widget for each non-embedded entity
            if (this.isExternal() == false)
            {
                for (int i = 0; i < device.getNumberOfEntities(); i++)
                {
                    MIDIEntity currentEntity = device.getEntity(i);

                    // Embedded entities get no widget. The label still uses i + 1, so labels
                    // follow the device's entity index. If entity 2 is embedded, the labels run 1,
                    // 3.
                    if ( currentEntity.getProperty(MIDIConstants.kMIDIPropertyIsEmbeddedEntity) == 0)
                    {
                        int nonEmbeddedSourceCount = 0, nonEmbeddedDestinationCount = 0;

                        // Count the non-embedded elements
                        MIDIEndpoint currentEndpoint;
                        // Only sources and destinations not marked as embedded are counted. These
                        // counts size the entity widget.
                        for (int j = 0; j < currentEntity.getNumberOfSources(); j++){
                            currentEndpoint = currentEntity.getSource(j);
                            if ( currentEndpoint.getProperty(MIDIConstants.kMIDIPropertyIsEmbeddedEntity) == 0)
                                nonEmbeddedSourceCount++;
                        }

                        for (int j = 0; j < currentEntity.getNumberOfDestinations(); j++){
                            currentEndpoint = currentEntity.getDestination(j);
                            if ( currentEndpoint.getProperty(MIDIConstants.kMIDIPropertyIsEmbeddedEntity) == 0)
                                nonEmbeddedDestinationCount++;
                        }

                        // Create & add the new entity
                        MEWidget = new MIDIEntityWidget(currentEntity, ""+(i+1), nonEmbeddedSourceCount, nonEmbeddedDestinationCount, 0, false);
                        this.addSubWidget(MEWidget);
                    }
                }
            }

            // Create an external device.
            else
            {
                // An external device always shows one entity with one source, one destination and
                // no model object.
                MEWidget = new MIDIEntityWidget(null, "1", 1, 1, 0, true);
                this.addSubWidget(MEWidget);
            }
        }

        // Calculate the device's layout info (passing true will update this devices view)
        this._layoutWidget(false);
    }



    /*
     *  Calculate the device's size & display location.
     *
     *  The border fill and stroke are drawn with NSBezierPath rather than taken
     *  from images.
     */
    private void _layoutWidget(boolean inShouldUpdateView) throws CAException
    {
        // Determine the max width of the device
        MIDIDevice device        = (MIDIDevice)this.getModel();
        float entityWidth        = 0.0f;
        float xPos               = 0.0f;

        for (int i = 0; i < this.mSubWidgets.size(); i++)
        {
            SelectableWidget currentSubWidget = (SelectableWidget)this.mSubWidgets.elementAt(i);

            entityWidth += currentSubWidget.size().width();

            // Spacing goes between widgets only, so n widgets add n - 1 gaps. For example, three
            // 40-point entities need 120 + 2 * 5 = 130 points.
            if (i != 0)
                entityWidth += MIDIDeviceWidget.smEntityToEntitySpacing;  // add room for spacing between entities
        }

        // Determine the size & position of the display name string
        // This device's name.
        this.deviceName = device.getStringProperty(MIDIConstants.kMIDIPropertyName).toString();

        if (this.mIsExternal)
            this.mDisplayDeviceName[0] = new NSAttributedString(this.deviceName, MIDIDeviceWidget.smDeviceFont[1]);

        else
            this.mDisplayDeviceName[0] = new NSAttributedString(this.deviceName, MIDIDeviceWidget.smDeviceFont[0]);
            
        this.mDisplayDeviceName[1] = new NSAttributedString(this.deviceName, MIDIDeviceWidget.smDeviceFont[2]);

        // Determine the size of the string.
        NSSize textSize = NSGraphics.sizeOfAttributedString(this.mDisplayDeviceName[0]);  // normal version of the string
        float textWidth = textSize.width();

        // Determine the size of this icon
        float iconWidth = this.mIcon.size().width();

        // Determine the max width necessary to display this device
        float constrainingWidth = Math.max(entityWidth, Math.max(textWidth, iconWidth));
        xPos = MIDIDeviceWidget.smDeviceLeft[0][0][0].size().width();   // accounts for tab(s)
        // The entity row is centered inside the widest element. If the name needs 200 points and
        // the entities 130, the row starts 35 points after the left tab.
        float entityXPos = xPos + (constrainingWidth - entityWidth) / 2.0f;

        // Layout the subentities in the device.
        for (int i = 0; i < this.mSubWidgets.size(); i++)
        {
            MIDIEntityWidget currentEntityWidget = (MIDIEntityWidget)this.mSubWidgets.elementAt(i);

            // Entities are placed at y = 0 here. The vertical placement is left to the device.
            currentEntityWidget.setLocation( new NSPoint(entityXPos, 0.0f) );  // The parent device will translate up later.
  
            // This advance must match the width sum above, or the row would not stay centered.
            entityXPos += (MIDIDeviceWidget.smEntityToEntitySpacing + currentEntityWidget.size().width());
        }

        // Account for the maybe-differently-drawn, endpoint tab      
        xPos += ( constrainingWidth + MIDIDeviceWidget.smDeviceRight[0][0][0].size().width() );  // these are all the same height   

        // Set the device's settings w.r.t. the updated geometry...
        xPos = (float)Math.floor(xPos);
        // The box is the icon height plus 20 points, leaving 10 above and 10 below the icon. A
        // 64-point icon gives an 84-point box.
        this.deviceFillBox = NSBezierPath.bezierPathWithRect( new NSRect(0.0f, 0.0f, xPos, 20.0f + this.mIcon.size().height()) );
        // The stroke rect is inset by one point. With a line width of 2, the border then stays
        // inside the fill rect.
        this.deviceStrokeBox = NSBezierPath.bezierPathWithRect( new NSRect(1.0f, 1.0f, xPos - 2.0f, 20.0f + this.mIcon.size().height() - 2.0f) );
        this.deviceStrokeBox.setLineWidth(MIDIDeviceWidget.smBorderThickness);

        // Layout the icon w.r.t. the updated geometry...
        this.mIconDrawPoint  = new NSPoint(MIDIDeviceWidget.smDeviceLeft[0][0][0].size().width() + (constrainingWidth - iconWidth) * 0.5f, this.deviceFillBox.bounds().origin().y() + 10.0f);
        // The name is centered in the content width and vertically centered inside the tab band
        // that sits on top of the box.
        this.mDisplayNamePoint = new NSPoint(MIDIDeviceWidget.smDeviceLeft[0][0][0].size().width() + (constrainingWidth - textWidth) / 2.0f, this.deviceFillBox.bounds().height() + (MIDIDeviceWidget.smDeviceLeft[0][0][0].size().height() - textSize.height()) * 0.5f);
        
        // Properly stretch the top tabs, first find the proper extState that corresponds to the proper set of tabs
        int extState = 0;
        if (this.isExternal())
            extState = 1;

        // The center tab is one point wider than the content and floored. This keeps the left,
        // center and right pieces from leaving a gap.
        float centerWidth = (float)Math.floor(constrainingWidth + 1.0f);
        try {
            // The shared static images are cloned before resizing so that stretching one device's
            // tab does not resize them for every device.
            this.mDeviceCenter[0][0] = (NSImage)MIDIDeviceWidget.smDeviceCenter[extState][0][0].clone();
            this.mDeviceCenter[0][0].setSize(new NSSize(centerWidth, this.mDeviceCenter[0][0].size().height()));

            this.mDeviceCenter[0][1] = (NSImage)MIDIDeviceWidget.smDeviceCenter[extState][0][1].clone();
            this.mDeviceCenter[0][1].setSize(new NSSize(centerWidth, this.mDeviceCenter[0][1].size().height()));

            this.mDeviceCenter[1][0] = (NSImage)MIDIDeviceWidget.smDeviceCenter[extState][1][0].clone();
            this.mDeviceCenter[1][0].setSize(new NSSize(centerWidth, this.mDeviceCenter[1][0].size().height()));

            this.mDeviceCenter[1][1] = (NSImage)MIDIDeviceWidget.smDeviceCenter[extState][1][1].clone();
            this.mDeviceCenter[1][1].setSize(new NSSize(centerWidth, this.mDeviceCenter[1][1].size().height()));
        } catch (CloneNotSupportedException e) {}

        // Put the top tabs above this box.
        this.mDisplayTabPoint = new NSPoint(0.0f, this.deviceFillBox.bounds().height() + this.mDeviceCenter[0][0].size().height());

        // Layout each entity widget w.r.t. the updated geometry.
        for (int i = 0; i < this.mSubWidgets.size(); i++)
        {
            MIDIEntityWidget currentEntityWidget = (MIDIEntityWidget)this.mSubWidgets.elementAt(i);
            
            // Force the subwidget to update so that their frames will be updated now (need for hit-detecting properly)
            currentEntityWidget.setFlipped(currentEntityWidget.isFlipped());
        }

        // This updates this widget's frame as well for correct point-in-widget hit-detecting
        this.setLocation( this.getLocation() );

        // Redraw.
        if (inShouldUpdateView)
            NSNotificationCenter.defaultCenter().postNotification("_updateWidgetView", null);
    }


    /*
     *  Updates the colors w.r.t. the system control color.
     */
    private void _systemColorUpdated(NSNotification inNotification)
    {
        // Update the color scheme w.r.t. the new "selection" color
        MIDIDeviceWidget._configureSelectionColors();

        // Strongly Update the widget's view.
        NSNotificationCenter.defaultCenter().postNotification("_updateWidgetView", null);
    }


    /*
     *  Establish the widget's selection (fill) colors w.r.t. the system selected color.
     */
    private static void _configureSelectionColors()
    {
        // Set the color scheme
        NSColor selectedControlColor   = NSColor.selectedControlColor().colorUsingColorSpaceName("NSCalibratedRGBColorSpace");
        // The deselected fill keeps the selection hue but with a quarter of its saturation and 1.5
        // times its brightness. For example, a brightness of 0.6 becomes 0.9.
        NSColor deselectedControlColor = NSColor.colorWithCalibratedHSB( selectedControlColor.hueComponent(),
                                                                         0.25f * selectedControlColor.saturationComponent(),
                                                                         1.5f  * selectedControlColor.brightnessComponent(),
                                                                         selectedControlColor.alphaComponent() );

        MIDIDeviceWidget.smDeviceBoxColor[0] = deselectedControlColor;
        MIDIDeviceWidget.smDeviceBoxColor[1] = selectedControlColor;
    }


    /*
     *  Load the title bar image sets (gray for internal, dark gray for external devices).
     */
    private static void _loadImages()
    {
        _loadImageSet( MIDIDeviceWidget.smDeviceLeft[0], "LeftTitleBarGray");
        _loadImageSet( MIDIDeviceWidget.smDeviceCenter[0], "MiddleTitleBarGray");
        _loadImageSet( MIDIDeviceWidget.smDeviceRight[0], "RightTitleBarGray");
                
        _loadImageSet( MIDIDeviceWidget.smDeviceLeft[1], "LeftTitleBarDkGray");
        _loadImageSet( MIDIDeviceWidget.smDeviceCenter[1], "MiddleTitleBarDkGray");
        _loadImageSet( MIDIDeviceWidget.smDeviceRight[1], "RightTitleBarDkGray");
    }


    /*
     *  Create an image set for the device.
     */
    private static void _loadImageSet(NSImage[][] imageSet, String baseName)
    {
        // non-flipped-nonHi
        imageSet[0][0] = new NSImage(NSBundle.mainBundle().pathForResource(baseName, "tiff"), false);
        imageSet[0][0].setFlipped(true);
        imageSet[0][0].setScalesWhenResized(true);
        // non-flipped-Hi
        imageSet[1][0] = new NSImage(NSBundle.mainBundle().pathForResource(baseName + "Hi", "tiff"), false);
        imageSet[1][0].setFlipped(true);
        imageSet[1][0].setScalesWhenResized(true);

        // flipped-nonHi
        imageSet[0][1] = new NSImage(NSBundle.mainBundle().pathForResource(baseName, "tiff"), false);
        imageSet[0][1].setFlipped(false);
        imageSet[0][1].setScalesWhenResized(true);
        // flipped-Hi
        imageSet[1][1] = new NSImage(NSBundle.mainBundle().pathForResource(baseName + "Hi", "tiff"), false);
        imageSet[1][1].setFlipped(false);
        imageSet[1][1].setScalesWhenResized(true);
    }
    

}
