/*
 * Provides the drawing surface for a MIDI studio setup. It holds device widgets in a vector whose
 * order is both the draw order and the reverse hit-test order, and it shares that vector with a
 * ConnectionManager that draws and edits endpoint connections. Mouse events select widgets, drag
 * whole devices, and drag a curve from a selected endpoint to a compatible endpoint; releasing the
 * mouse connects them and saves a dragged device's position into its MIDI object. Delete
 * keystrokes and CoreMIDI notifications are turned into NSNotificationCenter posts for other
 * objects to handle. The view grows to fit its widgets and never shrinks below its superview's
 * size.
 */
import com.apple.audio.CAException;
import com.apple.audio.midi.MIDIClient;
import com.apple.audio.midi.MIDINotification;
import com.apple.audio.midi.MIDINotifyProc;
import com.apple.audio.midi.MIDIObject;
import com.apple.cocoa.application.NSBezierPath;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSGraphics;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutablePoint;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSize;

import java.util.Vector;

public class MIDIStudioSetupView extends NSView implements MIDINotifyProc  {
    public MIDIStudioSetupView (NSRect frame) {
        super (frame);
        // Registers for notifications named "_updateWidgetView" from any sender. The private
        // _updateWidgetView method below is found by name through this selector, so renaming it
        // silently stops these redraws.
        NSNotificationCenter.defaultCenter().addObserver (this, new NSSelector("_updateWidgetView", new Class [] { NSNotification.class }), "_updateWidgetView", null);
        try {
            // The manager receives this same vector instance, so widgets added or removed here are
            // the ones it sees.
            mConnectionManager = new ConnectionManager (mDeviceWidgets);
        }
        catch (CAException err) { err.printStackTrace(); }
    }
    
    /**
     * Gates execute: while false, MIDI notifications are ignored entirely.
     */
    public void setNotificationsOn (boolean inState) { mNotificationsOn = inState; }
    /**
     * Until this is called, drawRect shows the scanning message instead of any widgets.
     */
    public void setScanningDone() { mIsScanning = false; }
    public void reset() { 
        mDraggingWidget = null;
        mPotentialConnection = null;
        mDraggingOffset = null;
        mConnectionDrag = null;
        mDeviceWidgets.removeAllElements();
    }
    
    public void drawRect(NSRect rect)
    {
        smBackgroundColor.set();	// set the background to the color for view
        NSBezierPath.fillRect(rect);	
        int i;
        // Messages are centered in the superview's frame rather than in this view's own frame,
        // which may be larger after _resizeViewIfNecessary.
        float xMax = superview().frame().width();
        float yMax = superview().frame().height();
        if (mIsScanning) {
            NSGraphics.drawAttributedString(smScanningDevicesString, new NSPoint(((xMax - smScanningDevicesStringSize.width()) / 2), ((yMax - smScanningDevicesStringSize.height()) / 2)));
        }
        else if (!mDeviceWidgets.isEmpty()) {	
            mConnectionManager.startNewDrawingSession();
            // Each widget's connections are drawn just before the widget itself, so the widget
            // sits over its own lines and later widgets cover earlier ones.
            for (i = 0; i < mDeviceWidgets.size(); i++) {
                MIDIDeviceWidget currentWidget = (MIDIDeviceWidget) mDeviceWidgets.elementAt(i);
                if (mConnectionManager != null)
                    mConnectionManager.drawConnectionsToWidget(currentWidget);
                currentWidget.drawAtPoint(smZeroPoint, SelectableWidget.smSubWidgetsOver);
            }				
            // The in-progress connection curve from mouseDragged is stroked last, so it stays
            // above every widget.
            if (mConnectionDrag != null) {
                NSColor.blackColor().set();
                mConnectionDrag.stroke();
            }
        }
        else NSGraphics.drawAttributedString(smNoDevicesString, new NSPoint((xMax - smNoDevicesStringSize.width()) / 2, (yMax - smNoDevicesStringSize.height()) / 2));
    }
    
    /**
     * Flipped coordinates put the origin at the top left with y growing downward, which is why
     * mouseDragged clamps positions at zero to keep devices inside the top and left edges.
     */
    public boolean isFlipped() { return true; }
    public boolean isOpaque() { return true; }

    public void addDeviceWidget (MIDIDeviceWidget deviceWidget) throws CAException
    {
        // Appending puts the new widget on top and makes it the first one hit. It also becomes the
        // selection, and whatever was highlighted before is reset to normal.
        mDeviceWidgets.addElement (deviceWidget);
        if (mSelectedWidget != null) mSelectedWidget.setDisplayStateForAllRelatives (SelectableWidget.smDisplayStateNormal);
        mSelectedWidget = deviceWidget;
        mSelectedWidget.setAndPropagateDisplayStateUp (SelectableWidget.smDisplayStateHighlighted);
        _resizeViewIfNecessary();
    }	

    public void removeDeviceWidget (MIDIDeviceWidget deviceWidget) throws CAException
    {
        // The connection manager is told before removal for external devices and after removal for
        // all others; keep this order in each branch.
        if (deviceWidget.isExternal()) {
            mConnectionManager.deviceRemoved(deviceWidget);
            mDeviceWidgets.remove (deviceWidget);
        }
        else {
            mDeviceWidgets.remove(deviceWidget);
            mConnectionManager.deviceRemoved(deviceWidget);
        }
        _resizeViewIfNecessary();
    }

    public void setIconSize (float newIconSize) throws Exception 
    {
        for (int i = 0; i < mDeviceWidgets.size(); i++) {
            MIDIDeviceWidget currentWidget = (MIDIDeviceWidget) mDeviceWidgets.elementAt(i);
            // Only icon sizes change here; the frame is not recomputed.
            currentWidget.setIconSize(newIconSize);
        }
        setNeedsDisplay(true);
    }

    public void clearAllConnections() throws CAException {
        mConnectionManager.clearAllConnections();
        setNeedsDisplay(true);
    }

    public SelectableWidget selectedWidget() { return mSelectedWidget; }

    public void mouseDown (NSEvent inEvent) {
        NSPoint mouseLocationInView = convertPointFromView(inEvent.locationInWindow(), null);
        boolean MIDIObjectSelected = false;
        // A click first updates the selected connection, which becomes null when the click misses
        // every connection, and then hit-tests widgets independently.
        EndpointConnection newConnection = mConnectionManager.pointInConnections(mouseLocationInView);
        if (newConnection != mConnectionManager.selectedConnection()) {
            mConnectionManager.setSelectedConnection(newConnection);
            setNeedsDisplay(true);
        }
        // Scans from the end because the last widget is drawn on top, so the topmost widget under
        // the mouse wins; break stops at the first hit.
        for (int i = mDeviceWidgets.size() - 1; i >= 0; i--) {
            MIDIDeviceWidget currentMDWidget = (MIDIDeviceWidget) mDeviceWidgets.elementAt(i);
            SelectableWidget selectedWidget = currentMDWidget.pointInWidget (mouseLocationInView, SelectableWidget.smSubWidgetsOver);
            if (selectedWidget != null) {
                if (mSelectedWidget != null) {
                    mSelectedWidget.setDisplayStateForAllRelatives (SelectableWidget.smDisplayStateNormal);
                    // A second click on the same device within smDoubleClickThreshold seconds
                    // opens its property sheet. For example, clicks at timestamps 10.0 and 10.5
                    // differ by 0.5, which is under 0.667, so the notification is posted. This
                    // only matches when the previous selection was the root device itself and not
                    // one of its subwidgets.
                    if ((currentMDWidget == mSelectedWidget) && ((inEvent.timestamp() - mDoubleClickTimeStamp) <= smDoubleClickThreshold))
                        NSNotificationCenter.defaultCenter().postNotification ("_openMIDIPropertySheet", currentMDWidget);
                }
                mSelectedWidget = selectedWidget;
                mSelectedWidget.setAndPropagateDisplayStateUp (SelectableWidget.smDisplayStateHighlighted);
                mDoubleClickTimeStamp = inEvent.timestamp();
                // Clicking a device or entity drags its whole root device. Endpoint clicks leave
                // mDraggingWidget null, so mouseDragged draws a connection curve instead.
                if ((mSelectedWidget instanceof MIDIDeviceWidget) || (mSelectedWidget instanceof MIDIEntityWidget)) {
                    mDraggingWidget = (MIDIDeviceWidget) mSelectedWidget.getRootWidget();
                    NSPoint widgetLocation = currentMDWidget.getLocation();
                    // Offset from the device origin to the mouse, kept so the device does not jump
                    // under the cursor. Clicking at (150, 80) on a device at (100, 50) stores (50,
                    // 30).
                    mDraggingOffset =  new NSPoint (mouseLocationInView.x() - widgetLocation.x(), mouseLocationInView.y() - widgetLocation.y());
                }
                MIDIObjectSelected = true;
                // move the hit widget to the end so it is drawn on top
                mDeviceWidgets.removeElement(currentMDWidget);		
                mDeviceWidgets.addElement(currentMDWidget);	
                setNeedsDisplay(true);
                break;	
            }
        }
        // A click on empty space clears the highlight and the selection.
        if (!MIDIObjectSelected && (mSelectedWidget != null)) {
             mSelectedWidget.setDisplayStateForAllRelatives (SelectableWidget.smDisplayStateNormal);
             mSelectedWidget = null;
             setNeedsDisplay(true);
        }
    }

    public void mouseDragged (NSEvent inEvent)
    {
        /* user is dragging the mouse while mouseDown is active */
        NSMutablePoint mouseLocation = new NSMutablePoint(convertPointFromView(inEvent.locationInWindow(), null));
        if (mDraggingWidget != null) {
            // Continuing the example, dragging to (160, 90) gives (110, 60). Negative results are
            // clamped to zero.
            float xPos = mouseLocation.x() - mDraggingOffset.x();
            float yPos = mouseLocation.y() - mDraggingOffset.y();
            mouseLocation.setX(Math.max (xPos, 0));
            mouseLocation.setY(Math.max (yPos, 0));
            mDraggingWidget.setLocation (mouseLocation);
            // Recomputes the frame so it keeps covering the device as it moves.
            _resizeViewIfNecessary();
            setNeedsDisplay(true);
        }
        // The curve is rebuilt from scratch on every drag event, and any earlier candidate target
        // is un-highlighted before targets are searched again.
        mConnectionDrag = null;
        if (mSelectedWidget instanceof MIDIEndpointWidget) {
            MIDIEndpointWidget selectedEndpointWidget = (MIDIEndpointWidget) mSelectedWidget;
            if (mPotentialConnection != null) {
                mPotentialConnection.setAndPropagateDisplayStateUp (SelectableWidget.smDisplayStateNormal);
                mPotentialConnection = null;
            }
            for (int i = 0; i < mDeviceWidgets.size(); i++) {
                MIDIDeviceWidget currentMDWidget = (MIDIDeviceWidget) mDeviceWidgets.elementAt(i);
                SelectableWidget mouseOverWidget = currentMDWidget.pointInWidget(mouseLocation, SelectableWidget.smSubWidgetsOver);
                if ((mouseOverWidget != null) && (mouseOverWidget instanceof MIDIEndpointWidget)) {
                    // A target must sit on a device whose isExternal flag differs from the source
                    // device's flag, and canConnectTo must accept it. The loop does not break, so
                    // the last matching widget in the vector becomes the candidate.
                    if (((((MIDIDeviceWidget) mouseOverWidget.getRootWidget()).isExternal()) != (((MIDIDeviceWidget) selectedEndpointWidget.getRootWidget()).isExternal())) &&
                        (selectedEndpointWidget.canConnectTo((MIDIEndpointWidget)mouseOverWidget))) {
                        mPotentialConnection = (MIDIEndpointWidget) mouseOverWidget;
                        mPotentialConnection.setAndPropagateDisplayStateUp (SelectableWidget.smDisplayStateHighlighted);
                    }
                }
            }
            NSPoint endpointConnector = selectedEndpointWidget.getConnectionPoint();
            if (endpointConnector != null) {
                mConnectionDrag = new NSBezierPath();		
                mConnectionDrag.setLineWidth (2.0f);
                mConnectionDrag.moveToPoint (new NSPoint(mouseLocation));
                // Builds a vertical S-curve whose control points lie 40% of the vertical gap from
                // each end. A mouse at (200, 300) and a connector at (100, 100) give vDelta 200
                // and controls at (200, 220) and (100, 180).
                float vDelta = mouseLocation.y() - endpointConnector.y();
                NSPoint controlPoint1 = new NSPoint(mouseLocation.x(), mouseLocation.y() - (0.4f * vDelta));
                NSPoint controlPoint2 = new NSPoint(endpointConnector.x(), endpointConnector.y() + (0.4f * vDelta));
                mConnectionDrag.curveToPoint (endpointConnector, controlPoint1, controlPoint2);
                setNeedsDisplay(true);
            }
        }
    }

    public void mouseUp (NSEvent inEvent) {
        try {
            // Cleared before connecting, so a failed connect leaves no pending target or curve.
            mConnectionDrag = null;
            mDraggingOffset = null;
            setNeedsDisplay(true);
            if (mPotentialConnection != null) {
                // The target is copied because the field is cleared before connect runs; the
                // selection is the endpoint that mouseDragged used as the source.
                MIDIEndpointWidget target = mPotentialConnection;
                mPotentialConnection.setAndPropagateDisplayStateUp (SelectableWidget.smDisplayStateNormal);
                mPotentialConnection = null;
                mConnectionManager.connect((MIDIEndpointWidget) mSelectedWidget, target);
            }
        }
        catch (CAException err) { err.printStackTrace(); }
        // After a device drag, its location is written to its MIDI object as integer properties,
        // truncating any fractions, so the position is kept on the model object.
        if (mDraggingWidget != null) {
            try {
                MIDIObject myMO = (MIDIObject)mDraggingWidget.getModel();
                NSPoint offsetLocation = mDraggingWidget.getLocation();
                myMO.setIntegerProperty (MIDISetupController.smMIDIPropertyWidgetXPosition, (int)offsetLocation.x());
                myMO.setIntegerProperty (MIDISetupController.smMIDIPropertyWidgetYPosition, (int)offsetLocation.y()); 
            }
            catch (CAException err) { err.printStackTrace(); }
            mDraggingWidget = null;
        }
    }

    /**
     * Accepting first responder status is what lets keyDown receive keystrokes.
     */
    public boolean acceptsFirstResponder () { return true; }
    public void keyDown (NSEvent inEvent) {
        try {
            // Only character code 127 (ASCII DEL) acts. A selected connection is disconnected, and
            // a selected widget is handed to whoever observes RemoveSelectedDevice; both can
            // happen on one keystroke.
            if (String.valueOf((char)127).equals(inEvent.charactersIgnoringModifiers())) {
                if (mConnectionManager.selectedConnection() != null) {
                    mConnectionManager.disconnect(mConnectionManager.selectedConnection());
                    mConnectionManager.setSelectedConnection(null);
                    setNeedsDisplay(true);
                }
                if (mSelectedWidget != null) {
                    NSNotificationCenter.defaultCenter().postNotification ("RemoveSelectedDevice", null);
                    mSelectedWidget = null;
                }
            }
        }
        catch (CAException err) { err.printStackTrace(); }
    }

    /**
     * CoreMIDI callback. It refreshes every widget and posts MIDIDevicePropertyChanged once for
     * each widget whose refreshState reports a change.
     */
    public void execute (MIDIClient theClient, MIDINotification theNotification) { 
        if (mNotificationsOn) {
            if (theNotification.getMessageID() == 1) {
                // setup-changed notifications are ignored here
            }
            else {
                boolean needsDisplay = false;
                for (int i = 0; i < mDeviceWidgets.size(); i++) {
                    MIDIDeviceWidget currentMDWidget = (MIDIDeviceWidget) mDeviceWidgets.elementAt(i);
                    if (currentMDWidget.refreshState()) {
                        NSNotificationCenter.defaultCenter().postNotification ("MIDIDevicePropertyChanged", null);
                        needsDisplay = true;
                    }
                }
                // For message ID 2, a full rescan is requested instead and the local redraw is
                // skipped.
                if (theNotification.getMessageID() == 2) {
                        NSNotificationCenter.defaultCenter().postNotification ("RescanMIDISystem", null);
                        needsDisplay = false;
                }
                if (needsDisplay)
                    setNeedsDisplay(true);
            }
        }
    }

    /**
     * Index 0 is drawn first and the last element is drawn on top.
     */
    private Vector mDeviceWidgets = new Vector();
    private ConnectionManager mConnectionManager; 
    /**
     * May be a device, entity or endpoint widget, not only a root device.
     */
    private SelectableWidget mSelectedWidget = null; 
    /**
     * Timestamp in seconds of the last click that hit a widget, compared against
     * smDoubleClickThreshold.
     */
    private double mDoubleClickTimeStamp = 0; 
    private MIDIDeviceWidget mDraggingWidget = null;
    /**
     * Endpoint currently highlighted as the drop target of a connection drag.
     */
    private MIDIEndpointWidget mPotentialConnection = null;
    private NSPoint mDraggingOffset = null;
    private NSBezierPath mConnectionDrag = null;
    private boolean mNotificationsOn = true;
    private boolean mIsScanning = true;

    private static final double smDoubleClickThreshold = 0.667;

    private static final NSPoint smZeroPoint = new NSPoint (0, 0);
    private static final NSColor smBackgroundColor = NSColor.colorWithCalibratedWhite(1.0f, 1.0f);
    private static final NSDictionary smNoDeviceMessageFontAttributes = new NSDictionary(new Object[] { NSFont.systemFontOfSize(20.0f), NSColor.colorWithCalibratedWhite(0.5f, 1.0f) }, new Object[] { "NSFont", "NSColor" });	
    private static final NSAttributedString smScanningDevicesString = new NSAttributedString (NSBundle.localizedString("Scanning MIDI System..."),  smNoDeviceMessageFontAttributes);
    private static final NSSize smScanningDevicesStringSize = NSGraphics.sizeOfAttributedString(smScanningDevicesString);
    private static final NSAttributedString smNoDevicesString = new NSAttributedString (NSBundle.localizedString("MIDI Setup Is Empty"), smNoDeviceMessageFontAttributes);
    private static final NSSize smNoDevicesStringSize = NSGraphics.sizeOfAttributedString(smNoDevicesString);

    // --------- private methods
    private boolean _resizeViewIfNecessary() { 
        // Starting from the superview's size means the frame never shrinks below it. With a 400 by
        // 300 superview and one widget ending at x 520 and y 250, the frame becomes 520 by 300.
        float xMax = superview().frame().width();
        float yMax = superview().frame().height(); 
        boolean didResize = false;
        int i;
        for (i =  0; i < mDeviceWidgets.size(); i++) {
            NSRect currentRect = ((MIDIDeviceWidget) mDeviceWidgets.elementAt(i)).getRect();
            xMax = Math.max (xMax, currentRect.maxX());
            yMax = Math.max (yMax, currentRect.maxY());
        }	
        // Returns true only when the size actually changed; the origin is kept.
        if ((xMax != frame().width()) || (yMax != frame().height()))  
        {
            setFrame (new NSRect (frame().origin(), new NSSize(xMax, yMax)));
            didResize = true;
        }
        return didResize;
    }

    private void _updateWidgetView(NSNotification inNotification) { setNeedsDisplay(true); }
}
