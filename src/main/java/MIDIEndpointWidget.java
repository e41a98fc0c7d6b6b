/*
 * Draws one MIDI connection point (in, out or thru) as a small image chosen by endpoint type, by
 * display state and by whether the widget is flipped. The class loads its image sets once from the
 * main bundle, each set holding normal, highlighted and disabled variants, and
 * _setFlippedImplementation switches which sets the instance points at. size, drawing, hit testing
 * and getConnectionPoint all read the currently selected image, so the flip state sets both the
 * look and the geometry. canConnectTo holds the pairing rules between endpoint types.
 */
import com.apple.audio.midi.MIDIDevice;
import com.apple.audio.midi.MIDIEndpoint;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;

public class MIDIEndpointWidget extends SelectableWidget {
	//
	// Constants
	//
	public final static int smInEndpointType = 0;
	public final static int smOutEndpointType = 1;
	public final static int smThruEndpointType = 2;

	private final static NSPoint smZeroLocation = new NSPoint(0.0f, 0.0f);

	//
	// Instance Variables
	//

	// image arrays
	private static NSImage smUpArrow[][] = new NSImage[2][3];
	private static NSImage smDownArrow[][] = new NSImage[2][3];
	private static NSImage smThruConnection[][] = new NSImage[2][3];
	/**
	 * Only the mini arrays are filled by _loadImages; the first index picks a flip-state set, the
	 * second a display state (0 normal, 1 highlighted, 2 disabled).
	 */
	private static NSImage smUpMiniArrow[][] = new NSImage[2][3];
	private static NSImage smDownMiniArrow[][] = new NSImage[2][3];
	private static NSImage smThruMiniConnection[][] = new NSImage[2][3];
	
	// general endpoint info
	private int mEndpointType;
	
	//
	// Constructors
	//
	public MIDIEndpointWidget(MIDIEndpoint inEndpoint, int inEndpointType) {
		// Starts at the origin; the owning entity places it afterwards with setLocation.
		super(inEndpoint, smZeroLocation);
		
		// set the endpoint type
		// note: this should never change!
		mEndpointType = inEndpointType;

		// and set the inital image array
		mInMiniConnection = smDownMiniArrow[0];
		// In uses the down-arrow set and out the up-arrow set, the same image files the unflipped
		// branch of _setFlippedImplementation picks; the thru set is assigned only in
		// _setFlippedImplementation.
		mOutMiniConnection = smUpMiniArrow[0];
	}

	// the flipped offset is computed only once
	private boolean mFlippedOffsetCalculated = false;

	// image sets for the current flipped state
	private NSImage[] mInMiniConnection;
	/**
	 * Per-instance references into the static arrays, indexed by mDisplayState wherever an image
	 * is drawn or measured.
	 */
	private NSImage[] mOutMiniConnection;
	private NSImage[] mThruMiniConnection;

	static {
		// Static initializers run in textual order, so the arrays above are already allocated when
		// this fills them.
		_loadImages();
	}
	
	//
	// Accessors
	//
	public NSSize size() {
		// Reports the size of the exact image that would be drawn, so layout and hit testing
		// follow the current flip and display state.
		switch(mEndpointType)
		{
		case smInEndpointType:
			return mInMiniConnection[mDisplayState].size();
		case smOutEndpointType:
			return mOutMiniConnection[mDisplayState].size();
		case smThruEndpointType:
			return mThruMiniConnection[mDisplayState].size();
		default:
			return null;
		}
	}

	public final int type() {
		return mEndpointType;
	}

	public final boolean sharesConnectionID() {
		// only endpoints whose model is a MIDIDevice share a connection ID
		if (getModel() instanceof MIDIDevice)
			return true;

		return false;
	}

	/**
	 * In pairs with out or thru in either direction; same-type pairs and out–thru pairs are
	 * refused.
	 */
	public final boolean canConnectTo(MIDIEndpointWidget inEndpointToConnectTo) {
		if ((this.mEndpointType == smInEndpointType) &&
			(inEndpointToConnectTo.mEndpointType == smOutEndpointType)) 
		{
			return true;
		}

		if ((this.mEndpointType == smInEndpointType) &&
			(inEndpointToConnectTo.mEndpointType == smThruEndpointType)) 
		{
			return true;
		}

		if ((this.mEndpointType == smOutEndpointType) &&
			(inEndpointToConnectTo.mEndpointType == smInEndpointType)) 
		{
			return true;
		}

		if ((this.mEndpointType == smThruEndpointType) &&
			(inEndpointToConnectTo.mEndpointType == smInEndpointType)) 
		{
			return true;
		}

		return false;
	}

	/**
	 * Gives the horizontal centre of the image at its top or bottom edge, e.g. a 16x20 image
	 * unflipped yields x+8 and y-19, while flipped yields x+8 and y-1.
	 */
	public final NSPoint getConnectionPoint() {
		float theYOffset = 0.0f;

		if (!mIsFlipped) {
			theYOffset -= (size().height() + -1.0f);
		} else {
			theYOffset += -1.0f;
		}

		return new NSPoint(mGlobalLocation.x() + (size().width() * 0.5f), mGlobalLocation.y() + theYOffset);
	}

	//
	// Operations
	//
	protected void _drawAtPointImplementation(NSPoint inDrawingPoint) {
		// Each case composites with source-over so the image's transparent areas show what lies
		// beneath.
		switch (mEndpointType)
		{
		case smInEndpointType:
			mInMiniConnection[mDisplayState].compositeToPoint(new NSPoint(inDrawingPoint.x(), inDrawingPoint.y()),NSImage.CompositeSourceOver);
			break;
		case smOutEndpointType:
			mOutMiniConnection[mDisplayState].compositeToPoint(new NSPoint(inDrawingPoint.x(), inDrawingPoint.y()),NSImage.CompositeSourceOver);
			break;
		case smThruEndpointType:
			mThruMiniConnection[mDisplayState].compositeToPoint(new NSPoint(inDrawingPoint.x(), inDrawingPoint.y()),NSImage.CompositeSourceOver);
			break;
		}
	}

	protected SelectableWidget _pointInWidgetImplementation(NSPoint inHitDetectionPoint) {
		// The rectangle runs from y = -height up to 0 in local coordinates, so the widget covers
		// the area below its location point.
		NSRect theEndpointRect = new NSRect(new NSPoint(0.0f, -size().height()), size());

		if (theEndpointRect.containsPoint(inHitDetectionPoint, true))
		{
			return this;
		}
		
		return null;
	}

	protected void _setFlippedImplementation(boolean inFlippedState) {
		// Measured only once, and only once a parent exists; earlier calls leave mFlippedYOffset
		// unchanged.
		if (!mFlippedOffsetCalculated && getParentWidget() != null) {
			this.mFlippedYOffset = size().height() + -1.0f;
			mFlippedOffsetCalculated = true;
		}
		
		// update the local copies for efficiency
		if(inFlippedState)
		{
			// Flipped, the in and out arrows trade image sets so their arrows point the other way.
			mInMiniConnection = smUpMiniArrow[0];
			mOutMiniConnection = smDownMiniArrow[0];
			mThruMiniConnection = smThruMiniConnection[0];
		}
		else
		{
			mInMiniConnection = smDownMiniArrow[1];
			mOutMiniConnection = smUpMiniArrow[1];
			mThruMiniConnection = smThruMiniConnection[1];
		}
	}

	//
	// Helpers
	//
	private static void _loadImages() {
		// Both index sets load the same files but as separate NSImage objects, one group per flip
		// state.
		_loadImageSet(smUpMiniArrow[0], "InConnection", "tiff");
		_loadImageSet(smDownMiniArrow[0], "OutConnection", "tiff");
		_loadImageSet(smThruMiniConnection[0], "ThruConnection", "tiff");
		_loadImageSet(smUpMiniArrow[1], "InConnection", "tiff");
		_loadImageSet(smDownMiniArrow[1], "OutConnection", "tiff");
		_loadImageSet(smThruMiniConnection[1], "ThruConnection", "tiff");
	}

	/**
	 * Fills slots in display-state order: 0 the plain name, 1 the Highlight name, 2 the Disabled
	 * name, all with the same extension.
	 */
	private static void _loadImageSet(NSImage[] inImageArray, String inImageName, String inImageExtension) {
		// normal
		inImageArray[0] = new NSImage(NSBundle.mainBundle().pathForResource(inImageName, inImageExtension), false);
		// disabled
		inImageArray[2] = new NSImage(NSBundle.mainBundle().pathForResource(inImageName + "Disabled", inImageExtension), false);
		// highlighted
		inImageArray[1] = new NSImage(NSBundle.mainBundle().pathForResource(inImageName + "Highlight", inImageExtension), false);
	}
	}
