/*
 * Shows a single row of 16 numbered buttons as a channel selector, with one on/off flag per
 * channel. Clicking a button flips it, and dragging across buttons sets a whole run of them. The
 * flags can be read or written as one int bitmask or as a 16-element boolean array. Button
 * positions, labels and overlay rectangles are static and shared by every instance. They are built
 * once in awakeFromNib, and drawRect and the mouse handlers read them, so awakeFromNib has to run
 * before the view draws or handles clicks.
 */
import com.apple.cocoa.application.NSBezierPath;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSGraphics;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;

public class MIDIChannelMatrixView extends NSView
{
	// Statics

	private static NSImage				smButtonImage;
	/**
	 * Each static array has 16 entries indexed by channel 0-15. Entry i is labelled i+1 on screen.
	 */
	private static NSAttributedString[]	smNumbers;
	private static NSPoint[]			smButtonLocations;
	private static NSPoint[]			smNumberLocations;
	private static NSRect[]				smOverlayRects;

	private static NSColor				smOverlayColor;

	static {

		// The button image is loaded once per class from the app's main bundle. Every position
		// below is worked out from its size.
		smButtonImage = new NSImage( NSBundle.mainBundle().pathForResource("channelMatrixButton","tiff"), false );

		smNumbers = null;
		smButtonLocations = null;
		smNumberLocations = null;
		smOverlayRects = null;

		// The alpha of 0.5 lets the button image show through the tint on selected channels.
		smOverlayColor = NSColor.colorWithCalibratedHSB( 0.585f, 0.85f, 1.0f, 0.5f );

	}

	/**
	 * Entry i is bit i of the packed int returned by getChannelState.
	 */
	private boolean[] mState;

	// Keeps track of dragging
	private boolean mOnlyChangeIfStateIs;
	/**
	 * This stays -1 until the first mouseDown sets a real channel.
	 */
	private int mLastChannelOver;

	// _______________________________________________________________________________________________

	public MIDIChannelMatrixView( NSRect frame )
	{
		super( frame );

		mState = new boolean[ 16 ];
        mOnlyChangeIfStateIs = false;
        mLastChannelOver = -1;

	}

	// _______________________________________________________________________________________________

	public void awakeFromNib()
	{
		// Builds the shared geometry before any drawing, then clears every channel.
		_staticInitialization();

		for ( int i=0; i<16; i++ ) {
			mState[ i ] = false;
		}

	}

	// _______________________________________________________________________________________________

	// Calculates and returns the packed state into an int
	public final int getChannelState()
	{
		int retVal = 0;

		for ( int i=0; i<16; i++ ) {

			if ( mState[i] ) {
				// This adds 2^i, which is the same as 1<<i. For example, channels 0 and 3 set give
				// 1+8=9, and all 16 set give 65535.
				retVal += (int)Math.pow( 2.0, i );
			}

		}

		return retVal;
	}

	// _______________________________________________________________________________________________

	// Sets the packed state from an int
	public void setChannelState( int inState )
	{
		// Only the low 16 bits are read. setChannelState(9) sets channels 0 and 3 and clears the
		// rest.
		int bitVal = 1;
		for ( int i=0; i<16; i++ ) {

			// Is this bit set?
			if ( (inState & bitVal) > 0 ) {
				mState[i] = true;
			} else {
				mState[i] = false;
			}

			bitVal *= 2;
		}

		// Redraw
		setNeedsDisplay(true);
	}

	// _______________________________________________________________________________________________

	// Individual booleans
	public void setChannelState( boolean[] inState )
	{
		// Make sure we've got some data
		if ( inState == null || inState.length!=16 ) {
			// A null array or one of the wrong length is ignored, leaving the state unchanged with
			// no redraw.
			return;
		}

		for ( int i=0; i<16; i++ ) {
			mState[i] = inState[i];
		}

		// Redraw
		setNeedsDisplay(true);
	}

	// _______________________________________________________________________________________________

	public void drawRect( NSRect rect )
	{
		// Color for rects
		smOverlayColor.set();

		// Buttons
		for ( int i=0; i<16; i++ ) {
			// Buttons are drawn first, then the overlay tint, then the numbers, so the labels stay
			// on top of the tint.
			smButtonImage.compositeToPoint( smButtonLocations[i], 1 );
		}

		// Overlays
		for ( int i=0; i<16; i++ ) {
			if ( mState[i] ) {
				NSBezierPath.fillRect( smOverlayRects[i] );
			}
		}

		// Text
		for ( int i=0; i<16; i++ ) {
			NSGraphics.drawAttributedString( smNumbers[i], smNumberLocations[i] );
		}
	}

	// _______________________________________________________________________________________________

	public void mouseDown( NSEvent inEvent )
	{
		NSPoint mouseLocationInView = convertPointFromView( inEvent.locationInWindow(), null );

		int mouseOverChannel = _getChannelNumberForPoint( mouseLocationInView );

		// Remembers the clicked channel's state before the toggle, so a drag changes only channels
		// that matched it. A drag from an unset button sets buttons, and a drag from a set one
		// clears them.
		mOnlyChangeIfStateIs = mState[ mouseOverChannel ];
		mState[ mouseOverChannel ] = toggle( mState[ mouseOverChannel ] );

		mLastChannelOver = mouseOverChannel;

		setNeedsDisplay( true );
	}

	// ______________________________________________________________________________________________

	public void mouseDragged( NSEvent inEvent )
	{
		NSPoint mouseLocationInView = convertPointFromView( inEvent.locationInWindow(), null );

		int mouseOverChannel = _getChannelNumberForPoint( mouseLocationInView );

		// If this is a new channel and it is the same as we are formatting against, then do it
		if ( mouseOverChannel != mLastChannelOver && mState[ mouseOverChannel ] == mOnlyChangeIfStateIs ) {

			// Set every channel between the last one and this one, going left to right
			int start = Math.min( mouseOverChannel, mLastChannelOver );
			int end = Math.max( mouseOverChannel, mLastChannelOver );

			// The range includes both ends. For example, clicking channel 2 while it is off, then
			// dragging onto channel 5 while it is off, sets channels 2, 3, 4 and 5, including any
			// that were already on.
			for ( int i=start; i<=end; i++ ) {

				mState[ i ] = toggle( mOnlyChangeIfStateIs );

			}

			mLastChannelOver = mouseOverChannel;

			setNeedsDisplay( true );
		}

	}

	// _______________________________________________________________________________________________

	private void _staticInitialization()
	{
		// Build the number NSAttributedStrings
		if ( smNumbers == null ) {

			smNumbers = new NSAttributedString[16];
			NSDictionary fontAttributes = new NSDictionary(
										new Object[] { NSFont.systemFontOfSize(10.0f), NSColor.colorWithCalibratedWhite(0.0f,1.0f) },
										new Object[] { "NSFont", "NSColor" } );
			for ( int i=0; i<16; i++ ) {
				smNumbers[i] = new NSAttributedString( String.valueOf( i+1 ), fontAttributes );
			}
		}

		// Build smButtonLocations
		if ( smButtonLocations == null ) {

			smButtonLocations = new NSPoint[16];

			for ( int i=0; i<16; i++ ) {
				// Each x step is one pixel less than the image width, so neighbouring buttons
				// share an edge. compositeToPoint places the image's lower-left corner at the
				// point, so in this flipped view a y of the image height puts the image's top at
				// y=0.
				smButtonLocations[i] = new NSPoint( i*(smButtonImage.size().width()-1), smButtonImage.size().height() );
			}

		}

		// Overlay rects
		if ( smOverlayRects == null ) {

			smOverlayRects = new NSRect[16];

			NSSize rectSize = smButtonImage.size();

			for ( int i=0; i<16; i++ ) {
				// Each overlay rect covers one button exactly, starting at the top edge.
				smOverlayRects[i] = new NSRect( new NSPoint( smButtonLocations[i].x(), 0 ), rectSize );
			}

		}

		// String locations
		if ( smNumberLocations == null ) {

			smNumberLocations = new NSPoint[16];

			for ( int i=0; i<16; i++ ) {

				// We need to figure out the center of the string and then position it on the button, then move to proper x
				NSSize numberSize = NSGraphics.sizeOfAttributedString( smNumbers[i] );

				// This centres the label on its button. With a 21-pixel image and a 7-pixel-wide
				// string, xOffset is 7.
				float xOffset = (smButtonImage.size().width() - numberSize.width()) * 0.5f;
				float yOffset = (smButtonImage.size().height() - numberSize.height()) * 0.5f;

				smNumberLocations[i] = new NSPoint( i*(smButtonImage.size().width()-1) + xOffset, yOffset );
			}

		}
	}

	// _______________________________________________________________________________________________

	private int _getChannelNumberForPoint( NSPoint inPoint )
	{
		// The step width matches the button spacing. With a 21-pixel image the step is 20, so x=45
		// gives floor(2.25)=2, the button labelled 3. The clamp keeps drags beyond either end on
		// channel 0 or 15.
		int quantizedLocation = (int)Math.floor( inPoint.x() / (smButtonImage.size().width()-1) );

		// Constrain it to the bounds
		int boundsClipped = Math.max( Math.min( quantizedLocation, 15), 0 );

		return boundsClipped;
	}

	// _______________________________________________________________________________________________

	public static boolean toggle( boolean inState )
	{
		// Same as !inState.
		if ( inState ) {
			return false;
		} else {
			return true;
		}
	}

	// _______________________________________________________________________________________________

	public boolean isOpaque()
	{
		// The button images are expected to cover the view, so AppKit doesn't need to draw the
		// views behind it.
		return true;
	}

	// _______________________________________________________________________________________________

	public boolean isFlipped()
	{
		// With a flipped view, y grows downward from the top edge, which the overlay rects and
		// number positions assume.
		return true;
	}

	// _______________________________________________________________________________________________


}
