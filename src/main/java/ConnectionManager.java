import com.apple.audio.CAException;
import com.apple.audio.midi.MIDIConstants;
import com.apple.audio.midi.MIDIDevice;
import com.apple.audio.midi.MIDIObject;
import com.apple.audio.util.CAFData;
import com.apple.audio.util.CAMemoryObject;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSSelector;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//
// ConnectionManager manages the various connection lines that appear in the Window.  It creates
// an EndpointConnection to show each connection line.
// This class should only be used as a concrete class to manage the connections lines that will appear
// in a Window.  It is sort of abstracted, as it operates on MIDIDeviceWidgets and MIDIEndpointWidgets,
// but it is only intended to be created as an object that controls the connection lines that appear in
// a Window.
//
public class ConnectionManager {
	// Constants
	public static final float smConnectionSmoothness = 0.4f;
	public static final Object smDummyObject = new Object();
	
	// A Hashtable, with the following format:
	// Key: an Integer with the value of a connection ID found in the string in kMIDIPropertyConnectionUniqueID
	// Value: just a dummy Object---I don't care what this is, I know it isn't null
	private Hashtable mUsedCNXIDs;
	
	// A pointer to the vector that holds the MIDIDeviceWidgets for the Window
	private final Vector mDeviceWidgets;
	
	// The line that is currently selected
	private EndpointConnection mSelectedConnection;
	
	// In a drawing session, this flags whether we've called the draw method for a connection
	private boolean[] mConnectionWasDrawn;
	
	// A vector of EndpointConnections, one for each (MIDIEndpointWidget, MIDIEndpointWidget)
	// pair that needs a connection line drawn between them
	private Vector mDrawableConnections;

	public ConnectionManager(Vector inDeviceWidgets) throws CAException {
		mDeviceWidgets = inDeviceWidgets;
		mUsedCNXIDs = new Hashtable();
		mDrawableConnections = new Vector();
		mSelectedConnection = null;
		
		// Rebuilds the drawable lines once the initial sweep of the MIDI system is posted, so
		// lines present before the window opened appear without any user action.
		NSNotificationCenter.defaultCenter().addObserver(this, new NSSelector("initialMIDISystemSweepCompleted", new Class[] { null } ), "initialMIDISystemSweepCompleted", null);
	} // constructor

	/**
	 * The selected connection is compared by identity in the drawing methods; since every rebuild
	 * makes new EndpointConnection objects, a selection kept across a rebuild no longer matches
	 * any drawn line.
	 */
	public EndpointConnection selectedConnection() { return mSelectedConnection; }
	public void setSelectedConnection(EndpointConnection inSelectedConnection) { mSelectedConnection = inSelectedConnection; }
	
	// Tell the ConnectionManager that a device has been removed.  If any connection lines terminated 
	// at that device, we should break them.
	public void deviceRemoved(MIDIDeviceWidget inDeviceWidget) throws CAException {
		// We do only external devices
		if (inDeviceWidget.isExternal()) {
			// Get the MIDIEndpointWidgets that underly the device
			Vector endpoints = inDeviceWidget.getSubWidgetsOfType(MIDIEndpointWidget.class);
			if (endpoints != null) {
				// Go through the MIDIEndpointWidgets for the MIDIDeviceWidget, and break the connections
				// that lead to them
				for (int i = 0; i < endpoints.size(); i++) {
					MIDIEndpointWidget currentEPW = (MIDIEndpointWidget) endpoints.elementAt(i);
					_breakSimilarExistingConnections(currentEPW);
				} // for
			} // if
		} // if
		
		// Runs for internal devices too, so the line list is rebuilt on every removal even when
		// nothing was broken.
		_createDrawableConnections();
	} // deviceRemoved(MIDIDeviceWidget inDeviceWidget)
	
	public int getConnectionCount() { return mDrawableConnections.size(); }
	
	// Clear all of the connections in the present MIDI System.  Just goes through the list of device widgets, finds their
	// source endpoints, and breaks their unique connection IDs
	public void clearAllConnections() throws CAException {
		Hashtable[] deviceTables = _getConnectionTables();
		Hashtable deviceEndpoints = deviceTables[0];
		
		Enumeration objects = deviceEndpoints.elements();
		
		if (objects != null) {
			while (objects.hasMoreElements()) {
				Vector endpointList = (Vector) objects.nextElement();
				for (int i = 0; i < endpointList.size(); i++) {
					MIDIEndpointWidget currentEPW = (MIDIEndpointWidget) endpointList.elementAt(i);
					MIDIObject currentMO = (MIDIObject) currentEPW.getModel();
					
					// Overwrites the whole connection ID list with an integer 0; zero is the ID
					// that _createDrawableConnections ignores, so these endpoints draw no lines
					// afterwards.
					currentMO.setIntegerProperty(MIDIConstants.kMIDIPropertyConnectionUniqueID, 0);
				} // for
			} // while
		} // if
		
		// Every mutating method ends with a rebuild, which also changes the size of
		// mDrawableConnections; startNewDrawingSession must be called again before
		// drawConnectionsToWidget.
		_createDrawableConnections();
	} // public void clearAllConnections() 
	
	// Called when the initial sweep of the MIDI system has completed
	public void initialMIDISystemSweepCompleted(NSNotification inNotification) throws CAException {
		_createDrawableConnections();
	} // public void initialMIDISystemSweepCompleted(NSNotification inNotification)
	
	// Connect the MIDIObjects that the two widgets represent.  Each widget should have one object that is a MIDIDevice
	// and another object that is a MIDIEndpoint
	public void connect(MIDIEndpointWidget inFirstWidget, MIDIEndpointWidget inSecondWidget) throws CAException {
		MIDIObject firstObject = (MIDIObject) inFirstWidget.getModel();
		MIDIObject secondObject = (MIDIObject) inSecondWidget.getModel();
		// Both branches assume one model is a MIDIDevice; if neither is, the second widget's ID is
		// added to the first widget's list.
		int CNXID = 0;
		
		if (firstObject instanceof MIDIDevice) {
			// This is the usual case: the user will usually drag from a MIDIDevice to a MIDIEndpoint---a MIDIDevice icon is
			// not a MIDIEndpoint even though it might look kinda like one, so you probably won't want to drag from an endpoint on
			// one System Object to a device icon, *unless* that device icon corresponds to an external device and it contains the
			// *other* endpoint
			CNXID = firstObject.getProperty(MIDIConstants.kMIDIPropertyUniqueID);
			// The device's unique ID serves as the connection ID and is stored on the other
			// object's list; _getConnectionTables keys external devices by that same unique ID,
			// which is how the two ends are matched.
			_connectIDToObject(CNXID, secondObject);
		} else {
			CNXID = secondObject.getProperty(MIDIConstants.kMIDIPropertyUniqueID);
			_connectIDToObject(CNXID, firstObject);
		}
		
		_createDrawableConnections();
	} // public void connect(MIDIEndpointWidget inFirstWidget, MIDIEndpointWidget inSecondWidget)
	
	// Sever a connection and rebuild the drawable connections.
	public void disconnect(EndpointConnection inConnection) throws CAException {
		inConnection.sever();
		
		 _createDrawableConnections();
	} // public void disconnect(EndpointConnection inConnection)
	
	// Perform drawing of all of the EndpointConnections
	public void drawConnections(EndpointConnection inHighlightedConnection) {
		for (int i = 0; i < mDrawableConnections.size(); i++) {
			EndpointConnection currentConnection = (EndpointConnection) mDrawableConnections.elementAt(i);
			if (currentConnection == mSelectedConnection) {
				currentConnection.drawHighlighted();
			} else {
				currentConnection.draw();
			}
		} // for
	} // drawConnections()
	
	// Start a new drawing session to draw _some_ of the connections in this
	// ConnectionManager
	public void startNewDrawingSession() {
		// One flag per drawable connection, indexed in the same order as mDrawableConnections.
		mConnectionWasDrawn = new boolean[mDrawableConnections.size()];
		for (int i = 0; i < mConnectionWasDrawn.length; i++) mConnectionWasDrawn[i] = false;
	} // startNewDrawingSession()
	
	// Draw any lines that haven't yet been drawn and will be hidden if we don't draw them now
	public void drawConnectionsToWidget(MIDIDeviceWidget inMDW) {
		for (int i = 0; i < mDrawableConnections.size(); i++) {
			// Throws ArrayIndexOutOfBoundsException if connections were added since
			// startNewDrawingSession, and NullPointerException if no session was ever started.
			if (!mConnectionWasDrawn[i]) {
				EndpointConnection currentConnection = (EndpointConnection) mDrawableConnections.elementAt(i);
				// Make sure that the line is attached to the widget we're about to draw
				if (currentConnection.getSourceDevice() == inMDW || currentConnection.getDestinationDevice() == inMDW) {
					// Draw the line now only if the widget we're about to draw comes later in mDeviceWidgets
					// than the widget at the other end of the line.
					MIDIDeviceWidget theDevice = currentConnection.getSourceDevice();
					MIDIDeviceWidget theOtherDevice = currentConnection.getDestinationDevice();
					// Orients the pair so theDevice is always inMDW, whichever end of the line it
					// sits at.
					if (inMDW == currentConnection.getDestinationDevice()) {
						theDevice = currentConnection.getDestinationDevice();
						theOtherDevice = currentConnection.getSourceDevice();
					}
					// Draws the line only when inMDW comes later in mDeviceWidgets than the other
					// end. Example: ends at indices 2 and 5 draw when widget 5 is drawn, so the
					// line lies over widget 2 and under widget 5. When both ends are the same
					// widget the indices are equal and the line is never drawn here.
					if (mDeviceWidgets.indexOf(theDevice) > mDeviceWidgets.indexOf(theOtherDevice)) {
						if (currentConnection == mSelectedConnection) {
							currentConnection.drawHighlighted();
						} else {
							currentConnection.draw();
						} // if/else: currentConnection == mSelectedConnection
					
						mConnectionWasDrawn[i] = true;
					} // if: the device index details of the connection are set up correctly
					
				} // if: the connection attaches to widget we're about to draw
			} // if: the line hasn't been drawn yet
		} // for: each connection
	} // drawConnectionsToWidget(MIDIDeviceWidget inMDW)
	
	// Compute whether a click on inPoint would hit a connection---if so, return the first line that inPoint is in, 
	// otherwise return null.
	public EndpointConnection pointInConnections(NSPoint inPoint) {
		for (int i = 0; i < mDrawableConnections.size(); i++) {
			EndpointConnection currentConnection = (EndpointConnection) mDrawableConnections.elementAt(i);
			if (currentConnection.pointInConnection(inPoint)) return currentConnection;
		} // for
		
		return null;
	} // pointInConnections(NSPoint inPoint)
	
	// Return the next connection ID that is not in use by anything else
	private int _getNextAvailableConnectionID() {
		int i = 1;
		// Finds the lowest positive integer not used as a key, starting at 1 so that 0 is never
		// handed out. Example: keys {1, 2, 4} give 3.
		while (mUsedCNXIDs.containsKey(new Integer(i))) { i++; }
		return i;
	} // _getNextAvailableConnectionID()
	
	// Add inCNXID to the connection ID list of inObject, unless it is already there
	private void _connectIDToObject(int inCNXID, MIDIObject inObject) throws CAException {
		// See if we can find a previous connectionID for this object---if we do, we simply want to append an integer in native byte order
		// to that page, otherwise we want to set a new page
		byte[] translation;
		CAMemoryObject workspace;
		try {
			CAFData dataProperty = inObject.getDataProperty(MIDIConstants.kMIDIPropertyConnectionUniqueID);
			translation = dataProperty.toArray(0, dataProperty.length());
			// Four extra bytes leave room to append one native-order int after the existing list.
			workspace = new CAMemoryObject(dataProperty.length() + 4, true);
			workspace.copyFromArray(0, translation, 0, dataProperty.length());
			
			// Each ID is a 4-byte int, so trailing bytes beyond a multiple of four are never read.
			// An ID already present leaves the property untouched.
			for (int i = 0; i < dataProperty.length() / 4; i++) {
				if (workspace.getIntAt(i * 4) == inCNXID) return;
			} // for
			
			workspace.setIntAt(dataProperty.length(), inCNXID);
		} catch (CAException e) {
			// A property that is not yet set raises CAException; the list then starts with this
			// single ID.
			workspace = new CAMemoryObject(4, true);
			workspace.setIntAt(0, inCNXID);
		} // try/catch: the data property is not yet set
		
		translation = new byte[workspace.getSize()];
		workspace.copyToArray(0, translation, 0, workspace.getSize());
		CAFData newIDList = new CAFData(translation);
		inObject.setDataProperty(MIDIConstants.kMIDIPropertyConnectionUniqueID, newIDList);
	} // _connectIDToObject(int inCNXID, MIDIObject inObject)
	
	// Go through the MIDIEndpointWidgets in our ConnectionManager and check
	// to see if any of them are connected to inEndpointWidget.  If one of them is, break it
	private void _breakSimilarExistingConnections(MIDIEndpointWidget inEndpointWidget) throws CAException {
		Hashtable[] deviceTables = _getConnectionTables();
		Hashtable deviceEndpoints = deviceTables[0];
		
		try {
			// Within this method the endpoint's own unique ID is used as the table key and as the
			// ID zeroed in each matching list.
			int key = ((MIDIObject) inEndpointWidget.getModel()).getProperty(MIDIConstants.kMIDIPropertyUniqueID);
			Vector endpointsWithCNXID = (Vector) deviceEndpoints.get(new Integer(key));
			if (endpointsWithCNXID != null) {
				// See if there are similar connections that we should eliminate
				for (int i = 0; i < endpointsWithCNXID.size(); i++) {
					MIDIEndpointWidget currentEPW = (MIDIEndpointWidget) endpointsWithCNXID.elementAt(i);
					if (currentEPW.canConnectTo(inEndpointWidget)) {
						MIDIObject currentMO = (MIDIObject) currentEPW.getModel();
						CAFData dataProperty = currentMO.getDataProperty(MIDIConstants.kMIDIPropertyConnectionUniqueID);
						byte[] translation = dataProperty.toArray(0, dataProperty.length());
						CAMemoryObject workspace = new CAMemoryObject(translation.length, true);
						workspace.copyFromArray(0, translation, 0, workspace.getSize());
						
						// Zeroes only the first matching entry and leaves the list the same
						// length; the freed slot stays as a 0 that the rebuild skips.
						for (int j = 0; j < workspace.getSize() / 4; j++) {
							int currentCNXID = workspace.getIntAt(j * 4);
							if (currentCNXID == key) {
								workspace.setIntAt(j * 4, 0);
								break;
							} // if
						} // for
						
						translation = new byte[workspace.getSize()];
						workspace.copyToArray(0, translation, 0, translation.length);
						CAFData newIDList = new CAFData(translation);
						currentMO.setDataProperty(MIDIConstants.kMIDIPropertyConnectionUniqueID, newIDList);
					} // if: this is a similar connection
				} // for
			} // if
		} catch (CAException e) {}
	} // _breakSimilarExistingConnections(MIDIEndpointWidget inEndpointWidget)
	
	// Get two tables for the Window's connections.
	// Return Table 0 is the MIDIEndpointWidgets for the native devices
	// Return Table 1 is the MIDIEndpointWidgets for the external devices
	// Both tables are hashed with the following key-value pairs:
	// Key: an Integer representing a connection ID
	// Value: a Vector containing MIDIEndpointWidgets of the same connection ID
	private Hashtable[] _getConnectionTables() {
		Hashtable deviceEndpoints = new Hashtable();
		Hashtable externalDeviceEndpoints = new Hashtable();
	
		for (int k = 0; k < mDeviceWidgets.size(); k++) {
			MIDIDeviceWidget currentMDW = (MIDIDeviceWidget) mDeviceWidgets.elementAt(k);
			Hashtable tablePointer;
			
			if (currentMDW.isExternal()) {
				tablePointer = externalDeviceEndpoints;
			} else {
				tablePointer = deviceEndpoints;
			} // if/else: place the widget in the appropriate table
			
			// Get the MIDIEndpointWidgets underlying the MIDIDeviceWidget
			Vector endpointWidgets = currentMDW.getSubWidgetsOfType(MIDIEndpointWidget.class);
			// A null from getSubWidgetsOfType throws here, although deviceRemoved checks for null.
			for (int i = 0; i < endpointWidgets.size(); i++) {
				MIDIEndpointWidget currentMEW = (MIDIEndpointWidget) endpointWidgets.elementAt(i);
				MIDIObject currentMO = (MIDIObject) currentMEW.getModel();
				
				try {
					CAMemoryObject CNXTranslatedList;
					
					// If the current MIDIDeviceWidget is external, test its ID, not the ID of the associated
					// MIDIEndpointWidgets, since the MIDIEndpointWidgets won't return a valid connection ID.
					if (currentMDW.isExternal()) {
						// For external devices every endpoint is filed under the device's unique
						// ID, one entry per endpoint.
						int uniqueID = ((MIDIObject) currentMDW.getModel()).getProperty(MIDIConstants.kMIDIPropertyUniqueID);
						CNXTranslatedList = new CAMemoryObject(4, true);
						CNXTranslatedList.setIntAt(0, uniqueID);
					} else {
						CAFData CNXList = currentMO.getDataProperty(MIDIConstants.kMIDIPropertyConnectionUniqueID);
						byte[] translation = CNXList.toArray(0, CNXList.length());
						CNXTranslatedList = new CAMemoryObject(translation.length, true);
						CNXTranslatedList.copyFromArray(0, translation, 0, translation.length);
					} // if/else
				
					for (int j = 0; j < CNXTranslatedList.getSize() / 4; j++) {
						int currentCNXID = CNXTranslatedList.getIntAt(j * 4);
						Integer CNXIDObj = new Integer(currentCNXID);
						Vector widgetsForConnectionID = (Vector) tablePointer.get(CNXIDObj);
						// A widget whose list holds the same ID twice is added to that Vector
						// twice, so duplicate lines can result.
						if (widgetsForConnectionID == null) {
							widgetsForConnectionID = new Vector();
							widgetsForConnectionID.addElement(currentMEW);
							tablePointer.put(CNXIDObj, widgetsForConnectionID);
						} else {
							widgetsForConnectionID.addElement(currentMEW);
						} // if/else: the hashtable doesn't have the entry for the similar connection IDs
					} // for: each connection ID in the current MIDIEndpointWidget
				} catch (CAException e) {
					// The connection ID property isn't set, so don't bother doing anything
				} // try/catch: there is actually a connection ID property
			} // for: each MIDIEndpointWidget in the MIDIDeviceWidget
		} // for: each MIDIDeviceWidget
		
		Hashtable[] retVal = new Hashtable[] { deviceEndpoints, externalDeviceEndpoints };
		return retVal;
	} // _getConnectionTables()
	
	// Go through all of the MIDIDeviceWidgets and their MIDIEndpointWidgets and create a number of EndpointConnections that we can
	// draw when we need to.
	private void _createDrawableConnections() {
		// Lines are rebuilt from the MIDI properties each time, never updated in place.
		mDrawableConnections.removeAllElements();
		
		// Get the tables that we want to use
		Hashtable[] deviceTables = _getConnectionTables();
		Hashtable deviceEndpoints = deviceTables[0];
		Hashtable externalDeviceEndpoints = deviceTables[1];
		
		// Go through all of the connection IDs, and create EndpointConnections wherever a non-zero
		// connection ID appears in both hash tables.
		Enumeration keys = deviceEndpoints.keys();
		while (keys.hasMoreElements()) {
			Integer currentKey = (Integer) keys.nextElement();
			Vector source = (Vector) deviceEndpoints.get(currentKey);
			Vector destination = (Vector) externalDeviceEndpoints.get(currentKey);
			// Key 0 marks cleared or severed slots, so it never yields a line even if both tables
			// contain it.
			if (source != null && destination != null && currentKey.intValue() != 0) {
				for (int i = 0; i < source.size(); i++) {
					MIDIEndpointWidget currentSEW = (MIDIEndpointWidget) source.elementAt(i);
					for (int j = 0; j < destination.size(); j++) {
						MIDIEndpointWidget currentDEW = (MIDIEndpointWidget) destination.elementAt(j);
						// Only keep pairs of endpoints that can actually connect
						if (currentSEW.canConnectTo(currentDEW)) {
							// Every compatible source/destination pair under one ID produces a
							// line, so one ID can yield several lines.
							mDrawableConnections.addElement(new EndpointConnection(currentSEW, currentDEW));
						} // if: the connection is real
					} // for: each destination EndpointWidget
				} // for: each source EndpointWidget
			} // if: the entries in both hashtables exist
		} // while: each CNX ID
	} // _createDrawableConnections()
} // class ConnectionManager
