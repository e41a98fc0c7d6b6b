import com.apple.audio.CAException;
import com.apple.audio.midi.MIDIConstants;
import com.apple.audio.midi.MIDIEndpoint;
import com.apple.audio.midi.MIDIObject;
import com.apple.audio.util.CAFData;
import com.apple.audio.util.CAMemoryObject;
import com.apple.cocoa.application.NSBezierPath;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.foundation.NSMutablePoint;
import com.apple.cocoa.foundation.NSPoint;

//
// EndpointConnection represents a connection line between MIDIEndpointWidgets
//
public class EndpointConnection {
	// smConnectionSmoothness is how "rounded" the connection curve is.
	public static final float smConnectionSmoothness = 0.4f;
	/**
	 * Matched by pointInConnection's ±2 horizontal probe, which hits only filled path area, not
	 * the stroke width.
	 */
	public static final float smConnectionLineWidth = 2.0f;
	public static final NSColor smHighlightedColor = NSColor.colorWithCalibratedRGB(0.43f, 0.641f, 0.863f, 1.0f);
	public static final NSColor smNormalColor = NSColor.colorWithCalibratedRGB(0.0f, 0.0f, 0.0f, 1.0f);
	
	// The Connection is attached to these particular MIDIEndpointWidgets
	MIDIEndpointWidget mSource;
	MIDIEndpointWidget mDestination;
	
	// The shape that the connection line will be drawn as
	NSBezierPath mConnection;
	
	public EndpointConnection(MIDIEndpointWidget inSource, MIDIEndpointWidget inDestination) {
		mSource = inSource;
		mDestination = inDestination;
		
		_updateConnection();
	} // constructor
	
	public MIDIDeviceWidget getSourceDevice() {
		// The root widget is assumed to be a MIDIDeviceWidget; any other type throws
		// ClassCastException.
		return (MIDIDeviceWidget) mSource.getRootWidget();
	} // getSourceDevice()
	
	public MIDIDeviceWidget getDestinationDevice() {
		return (MIDIDeviceWidget) mDestination.getRootWidget();
	} // getDestinationDevice()
	
	// Kill the connection that this line represents
	public void sever() throws CAException {
		// We know that one of our nodes must be a MIDIObject that keeps its connection ID list
		// as a property.  We use that object to modify the connection list and reset the property.
		MIDIObject CNXObjectToReset;
		int CNXIDToReset;
		
		// Whichever end has a MIDIEndpoint model owns the ID list; the other end supplies the
		// unique ID to remove. If neither is a MIDIEndpoint, the destination's list is edited.
		if (mSource.getModel() instanceof MIDIEndpoint) {
			CNXObjectToReset = (MIDIObject) mSource.getModel();
			CNXIDToReset = ((MIDIObject) mDestination.getModel()).getProperty(MIDIConstants.kMIDIPropertyUniqueID);
		} else {
			CNXObjectToReset = (MIDIObject) mDestination.getModel();
			CNXIDToReset = ((MIDIObject) mSource.getModel()).getProperty(MIDIConstants.kMIDIPropertyUniqueID);
		} // if/else: determine which of the EndpointWidgets is a MIDIEndpoint, that one holds the connection ID list
		
		// Go through the CNX Unique IDs and remove the one that points to the other endpoint
		CAFData dataProperty = CNXObjectToReset.getDataProperty(MIDIConstants.kMIDIPropertyConnectionUniqueID);
		byte[] translation = dataProperty.toArray(0, dataProperty.length());
		CAMemoryObject workspace = new CAMemoryObject(translation.length, true);
		workspace.copyFromArray(0, translation, 0, workspace.getSize());
		
		// Only the first matching entry is zeroed, in place, keeping the list length unchanged; if
		// none matches, the same bytes are written back.
		for (int i = 0; i < workspace.getSize() / 4; i++) {
			int currentCNXID = workspace.getIntAt(i * 4);
			if (currentCNXID == CNXIDToReset) {
				workspace.setIntAt(i * 4, 0);
				break;
			} // if
		} // for
		
		translation = new byte[workspace.getSize()];
		workspace.copyToArray(0, translation, 0, translation.length);
		CAFData newIDList = new CAFData(translation);
		CNXObjectToReset.setDataProperty(MIDIConstants.kMIDIPropertyConnectionUniqueID, newIDList);
	} // sever()
	
	// Actually draw the line representing this connection
	public void draw() {
		// Rebuilt on every draw so the curve follows widgets that have moved since the last draw.
		_updateConnection();
		smNormalColor.set();
		mConnection.stroke();
	} // draw()

	// Draw the connection as highlighted
	public void drawHighlighted() {
		_updateConnection();
		smHighlightedColor.set();
		mConnection.stroke();
	} // drawHighlighted()

	// Compute whether inPoint lies within this EndpointConnection.  We allow
	// the user to miss the line by +/-2 pixels horizontally
	public boolean pointInConnection(NSPoint inPoint) {
		float xPos = inPoint.x();
		NSMutablePoint testPoint = new NSMutablePoint(inPoint);
		
		// Probes five x offsets, -2 through +2 in steps of 1, against the last built path; hit
		// tests therefore follow the most recent draw, not the current widget positions.
		for (float i = -2.0f; i <= 2.0f; i += 1.0f) {
			testPoint.setX(xPos + i);
			if (mConnection.containsPoint(testPoint)) return true;
		} // for
		
		return false;
	} // pointInConnection(NSPoint inPoint)
	
	// Actually set up and position mConnection, the line that EndpointConnection draws for itself
	private void _updateConnection() {
		mConnection = new NSBezierPath();
		mConnection.setLineWidth(smConnectionLineWidth);

		NSPoint inFrom = mSource.getConnectionPoint();
		NSPoint inTo = mDestination.getConnectionPoint();
		
		mConnection.moveToPoint(inFrom);
		
		float vDelta = inTo.y() - inFrom.y();
		// Control points lie straight above and below the endpoints, offset by 0.4 of the vertical
		// gap, giving an S-curve. Example: from y=0 to y=100 the control points sit at y=40 and
		// y=60. Equal heights give a straight segment.
		NSPoint controlPoint1 = new NSPoint(inFrom.x(), inFrom.y() + smConnectionSmoothness * vDelta);
		NSPoint controlPoint2 = new NSPoint(inTo.x(), inTo.y() - smConnectionSmoothness * vDelta);
		mConnection.curveToPoint(inTo, controlPoint1, controlPoint2);
	} // _updateConnection()
} // class EndpointConnection
