/*
 * Lays out a MIDI entity as a horizontal row of endpoint widgets with an optional centred name
 * label. The constructor stores the endpoint counts and the external flag and measures the label,
 * then builds the endpoint children, so _constructWidget depends on those fields being set first.
 * Neighbouring endpoints overlap by one point, and the resulting row width together with the label
 * height form the entity's size. The entity draws only its label and never answers a hit test
 * itself.
 */
import com.apple.audio.midi.MIDIEndpoint;
import com.apple.audio.midi.MIDIEntity;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSGraphics;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;

public class MIDIEntityWidget extends SelectableWidget {
	//
	// Constants
	//
	private final static NSPoint smZeroLocation = new NSPoint(0.0f, 0.0f);
	/**
	 * Applied above and below the label, so it adds 12 to the label height.
	 */
	private final static float smLabelPadding = 6.0f;
	public final static int smRightSideUp = 0;
	public final static int smUpsideDown = 1;
	/**
	 * A negative gap makes each endpoint overlap its left neighbour by one point.
	 */
	public final static float smEndpointToEndpointSpacing = -1.0f;
	public final static float smEntityToEndpointSpacing = -1.0f;
	/**
	 * Small rightward nudge added after centring the label.
	 */
	private static final float smTextOffset = 1.0f;

	//
	// Instance Variables
	//
	private NSAttributedString[] mDisplayString = new NSAttributedString[3];
	/**
	 * Indexed by display state like the endpoint images: states 0 and 1 use black at 0.75 alpha,
	 * state 2 black at 0.5 alpha.
	 */
	private static final NSDictionary[] smDisplayNameFont = new NSDictionary[3];

	// total endpoints
	private int mInEndpoints;
	private int mOutEndpoints;
	private int mThruEndpoints;
	// size
	private float mLabelHeight;
	private float mEntityWidth;
	// internal or external
	private boolean mIsExternal;

	// label attributes per display state
	static {
		// Attribute dictionaries pair each value with the key at the same position, here NSFont
		// and NSColor.
		smDisplayNameFont[0] = new NSDictionary(new Object[]{NSFont.systemFontOfSize(10.0f),
				NSColor.colorWithCalibratedWhite(0.0f, 0.75f)}, new Object[]{"NSFont", "NSColor"});
		smDisplayNameFont[2] = new NSDictionary(new Object[]{NSFont.systemFontOfSize(10.0f),
				NSColor.colorWithCalibratedWhite(0.0f, 0.5f)}, new Object[]{"NSFont", "NSColor"});
		smDisplayNameFont[1] = new NSDictionary(new Object[]{NSFont.systemFontOfSize(10.0f),
				NSColor.colorWithCalibratedWhite(0.0f, 0.75f)}, new Object[]{"NSFont", "NSColor"});
	}

	//
	// Constructors
	//
	public MIDIEntityWidget(MIDIEntity inEntity, String inName, int inInEndpoints, int inOutEndpoints, int inThruEndpoints, boolean inIsExternal)
	{
		super(inEntity, smZeroLocation);
		
		// set up the file vars
		this.mIsFlipped = false;
		this.mDisplayString[0] = new NSAttributedString(inName, smDisplayNameFont[0]);
		this.mDisplayString[2] = new NSAttributedString(inName, smDisplayNameFont[2]);
		this.mDisplayString[1] = new NSAttributedString(inName, smDisplayNameFont[1]);
		this.mInEndpoints = inInEndpoints;
		this.mOutEndpoints = inOutEndpoints;
		this.mThruEndpoints = inThruEndpoints;
		this.mIsExternal = inIsExternal;
	
        // Label height is the plain string's height plus both paddings, e.g. text 13 high gives
        // 25.
        mLabelHeight = NSGraphics.sizeOfAttributedString(mDisplayString[0]).height() + (smLabelPadding * 2.0f);

		// Must run last, because it reads the endpoint counts, mIsExternal and the model set
		// above.
		this._constructWidget(); // initialize the endpoints
	}


	public NSSize size() {
		// The width comes from _constructWidget and the height from the label, so an entity with
		// endpoints but a short name is still as wide as its endpoint row.
		return new NSSize(mEntityWidth, mLabelHeight);
	}

	protected void _drawAtPointImplementation(NSPoint inDrawingPoint)
	{
		// the label is only drawn when the parent holds more than one entity
		if(getParentWidget().getSubWidgetCount() > 1)
		{
			// compute the flip offset by hand - because we're actually drawing and not
			// translating up or down, we'll need to compute the extra offset
			float theYOffset = 0.0f;

			// When flipped the label drops by label height minus both paddings, i.e. the text's
			// own height, e.g. 25 - 12 = 13.
			if (mIsFlipped) {
				theYOffset = mLabelHeight - (smLabelPadding * 2.0f);
			}
		
			// compute the centering offset for the string
			NSSize textSize = NSGraphics.sizeOfAttributedString(mDisplayString[mDisplayState]);
			// Centres the text in the entity, e.g. width 46 and text 30 gives (46 - 30) / 2 + 1 =
			// 9.
			float theXOffset = ((mEntityWidth - textSize.width()) / 2.0f) + smTextOffset;
		
			NSGraphics.drawAttributedString(mDisplayString[mDisplayState], new NSPoint(inDrawingPoint.x() + theXOffset, inDrawingPoint.y() - theYOffset));
		}	
	}

	protected SelectableWidget _pointInWidgetImplementation(NSPoint inHitDetectionPoint)
	{
		// the entity itself is never returned, even when the point hits it
		NSRect theEntityRect = new NSRect(new NSPoint(0.0f, -size().height()), size());
		if (theEntityRect.containsPoint(inHitDetectionPoint,true)) {
			return null;
		}
		
		return null;
	}

	/**
	 * Uses the parent's whole height, so a parent must be set before flipping.
	 */
	protected void _setFlippedImplementation(boolean inFlippedState) {
		// get our offset from our parent
		mFlippedYOffset = getParentWidget().size().height(); // have to adjust within the entity later
	}

	//
	// Helpers
	//
	private void _constructWidget() {
		// Places each endpoint at the running x position and then advances by its width plus the
		// negative spacing.
		float currentXLocation = 0.0f;

		MIDIEndpointWidget theEndpoint;
		MIDIEntity theEntity = (MIDIEntity) getModel();
		MIDIEndpoint inEndpoint = null;
		
		// External entities list inputs before outputs, internal ones outputs before inputs; index
		// i is passed to getSource or getDestination, and a null entity gives endpoints with null
		// models.
		if (mIsExternal) {
			for (int i = 0; i < mInEndpoints; i++) {
				// get the endpoint from the entity
				if (theEntity != null) {
					inEndpoint = theEntity.getSource(i);
				} else {
					inEndpoint = null;
				}
				
				theEndpoint = new MIDIEndpointWidget(inEndpoint, MIDIEndpointWidget.smInEndpointType);
				this.addSubWidget(theEndpoint);
				theEndpoint.setLocation(new NSPoint(currentXLocation, 0.0f));
				currentXLocation += theEndpoint.size().width() + smEndpointToEndpointSpacing;
			}

			for (int i = 0; i < mOutEndpoints; i++) {
				if (theEntity != null) {
					inEndpoint = theEntity.getDestination(i);
				} else {
					inEndpoint = null;
				}
				
				theEndpoint = new MIDIEndpointWidget(inEndpoint, MIDIEndpointWidget.smOutEndpointType);
				this.addSubWidget(theEndpoint);
				theEndpoint.setLocation(new NSPoint(currentXLocation, 0.0f));
				currentXLocation += theEndpoint.size().width() + smEndpointToEndpointSpacing;
			}
		} else {
			for (int i = 0; i < mOutEndpoints; i++) {
				if (theEntity != null) {
					inEndpoint = theEntity.getDestination(i);
				} else {
					inEndpoint = null;
				}
				
				theEndpoint = new MIDIEndpointWidget(inEndpoint, MIDIEndpointWidget.smOutEndpointType);
				this.addSubWidget(theEndpoint);
				theEndpoint.setLocation(new NSPoint(currentXLocation, 0.0f));
				currentXLocation += theEndpoint.size().width() + smEndpointToEndpointSpacing;
			}

			for (int i = 0; i < mInEndpoints; i++) {
				if (theEntity != null) {
					inEndpoint = theEntity.getSource(i);
				} else {
					inEndpoint = null;
				}
				
				theEndpoint = new MIDIEndpointWidget(inEndpoint, MIDIEndpointWidget.smInEndpointType);
				this.addSubWidget(theEndpoint);
				theEndpoint.setLocation(new NSPoint(currentXLocation, 0.0f));
				currentXLocation += theEndpoint.size().width() + smEndpointToEndpointSpacing;
			}
		}

		// Thru endpoints always come last and have no model.
		for (int i = 0; i < mThruEndpoints; i++) {
			theEndpoint = new MIDIEndpointWidget(null, MIDIEndpointWidget.smThruEndpointType);
			this.addSubWidget(theEndpoint);
			theEndpoint.setLocation(new NSPoint(currentXLocation, 0.0f));
			// After the loop one spacing too many has been added; e.g. three 16-wide endpoints
			// leave 45, and subtracting -1 gives 46 (16 + 15 + 15). With no endpoints the width is
			// 1.
			currentXLocation += theEndpoint.size().width() + smEndpointToEndpointSpacing;
		}

		// strip out that dangling spacing factor
		mEntityWidth = currentXLocation - smEndpointToEndpointSpacing;
	}

	/**
	 * Returns values equal to smRightSideUp and smUpsideDown for the current flip state.
	 */
	private int _flippedIndex()
	{
		if (isFlipped())
			return 1;

		return 0;
	}
}
