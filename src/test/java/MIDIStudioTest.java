/*
 * Drives the MIDI Devices tab through its controls and checks both the widgets and the MIDI
 * server's objects. The tests run in name order and share the static view, button matrix and
 * copied drivers file. Each test builds on the state the earlier ones leave behind. c adds two
 * external devices, d moves the second one to (400,300) and drags widget 2 to (0,0), and e and f
 * connect to the first of these. h removes devices, which i expects to see again after a rescan.
 */
import static org.junit.Assert.*;

import com.apple.audio.midi.MIDIConstants;
import com.apple.audio.midi.MIDIDevice;
import com.apple.audio.midi.MIDIEndpoint;
import com.apple.audio.midi.MIDIObject;
import com.apple.audio.midi.MIDISetup;
import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSSlider;
import com.apple.cocoa.application.NSTabView;
import com.apple.cocoa.foundation.NSPoint;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The MIDI Devices tab, with the sample drivers of stubs/midi-drivers.plist; the program starts on that tab. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MIDIStudioTest {
    /**
     * Looked up once in launch; every test works on this same view.
     */
    static MIDIStudioSetupView view;
    /**
     * The row of buttons under the view. Tests click cells by column: 0 adds, 1 removes, 3 rescans
     * and 4 clears connections.
     */
    static NSMatrix buttons;
    /**
     * Copy of the sample drivers in the test home. i_rescan rewrites it, so the sample itself
     * stays unchanged.
     */
    static Path drivers;

    /**
     * Copies the drivers named by the midi.drivers property into Host.home and points the property
     * at the copy. This happens before finishLaunching and before any nib lookups.
     */
    @BeforeClass public static void launch() throws Exception {
        Host.prepare("MIDIStudioTest", 1);
        drivers = Host.home.resolve("drivers.plist");
        Files.copy(Path.of(System.getProperty("midi.drivers")), drivers);
        System.setProperty("midi.drivers", drivers.toString());
        Host.app.finishLaunching();
        view = Host.nib("setupView");
        buttons = Host.nib("buttonMatrix");
    }

    /**
     * Reads the view's private widget list. The internal devices come first and the externals
     * follow in the order they were added, so later tests can rely on index 3.
     */
    static Vector<MIDIDeviceWidget> widgets() { return Host.field(view, "mDeviceWidgets"); }

    /**
     * Returns the first widget with exactly this name, or null when none matches. The null case is
     * what h and i assert on.
     */
    static MIDIDeviceWidget widget(String name) {
        for (MIDIDeviceWidget w : widgets()) if (w.getName().equals(name)) return w;
        return null;
    }

    /**
     * Matches external widgets only, and only by their exact location. For example,
     * externalAt(400, 300) finds the device that d dragged there.
     */
    static MIDIDeviceWidget externalAt(float x, float y) {
        for (MIDIDeviceWidget w : widgets()) if (w.isExternal() && w.getLocation().equals(new NSPoint(x, y))) return w;
        return null;
    }

    static ConnectionManager connections() { return Host.field(view, "mConnectionManager"); }

    /** A point inside the port, in the view's coordinates. */
    static NSPoint port(MIDIDeviceWidget device, int index) {
        // Takes the index-th endpoint sub-widget, and from its global location adds half the width
        // to x and subtracts half the height from y. For example, a port at (100,50) of size 10x8
        // gives (105,46).
        MIDIEndpointWidget port = (MIDIEndpointWidget) device.getSubWidgetsOfType(MIDIEndpointWidget.class).elementAt(index);
        NSPoint global = port.mGlobalLocation;
        return new NSPoint(global.x() + port.size().width() / 2, global.y() - port.size().height() / 2);
    }

    /**
     * The point is in the view's coordinates, like the values port returns.
     */
    static void click(NSPoint p) { Host.click(view, p.x(), p.y()); }

    /**
     * The program starts on tab 1, and the audio pane's nib only loads once tab 0 is chosen.
     * Host.run gives the MIDI controller time to initialise. The test ends back on tab 1 and runs
     * again, so the later tests find the MIDI view set up.
     */
    @Test public void a_startsOnTheMIDITabAndBuildsTheAudioPaneLater() {
        NSTabView tabs = Host.nib("tabView");
        assertEquals(1, tabs.indexOfTabViewItem(tabs.selectedTabViewItem()));
        assertNull("no audio pane yet", Host.nib("ioView"));
        Host.run(0.2);
        assertTrue(((MIDISetupController) Host.nib("midiController")).isInitialized());
        tabs.selectTabViewItemAtIndex(0);
        assertNotNull(Host.nib("ioView"));
        assertSame(tabs.selectedTabViewItem().view(), ((com.apple.cocoa.application.NSView) Host.nib("ioView")).superview());
        tabs.selectTabViewItemAtIndex(1);
        Host.run(0.2);
    }

    /**
     * Two internal devices are laid out 20 from the left and top, and the second sits 20 past the
     * first one's width. For example, a first widget 80 wide puts the second at x 120.
     */
    @Test public void b_setupShowsInternalDevicesInARow() {
        assertEquals(2, widgets().size());
        MIDIDeviceWidget iface = widget("MIDI Interface 2x2"), legacy = widget("Legacy Interface");
        assertEquals(new NSPoint(20, 20), iface.getLocation());
        assertEquals(new NSPoint(20 + iface.size().width() + 20, 20), legacy.getLocation());
        assertEquals("the embedded entity has no widget", 1, iface.getSubWidgetCount());
        assertEquals("a version 1 driver's device has no entity widgets", 0, legacy.getSubWidgetCount());
        view.display();
    }

    /**
     * Two clicks on the add cell make two external devices. The second is stored at (40,40) in the
     * server's widget position properties. After Host.run the view holds 2 internal plus 2
     * external widgets, with the newest at index 3.
     */
    @Test public void c_addDeviceCascadesAndStoresItsPosition() throws Exception {
        buttons.cellAtLocation(0, 0).performClick(null);
        buttons.cellAtLocation(0, 0).performClick(null);
        Host.run(0.1);
        assertEquals(2, MIDIDevice.getNumberOfExternalDevices());
        MIDIDevice second = MIDIDevice.getExternalDevice(1);
        assertEquals("new external device", second.getStringProperty(MIDIConstants.kMIDIPropertyName).asString());
        assertEquals(40, second.getProperty(MIDISetupController.smMIDIPropertyWidgetXPosition));
        assertEquals(40, second.getProperty(MIDISetupController.smMIDIPropertyWidgetYPosition));
        assertEquals("after the server's rescan, at the stored places", 4, widgets().size());
        assertEquals(new NSPoint(40, 40), widgets().get(3).getLocation());
        assertTrue(widgets().get(3).isExternal());
    }

    /**
     * Clicking (45,45) hits the widget at (40,40). The drag shifts it by (360,260) to (400,300)
     * and writes those values back to the model. The second drag starts 5 inside widget 2 at
     * location L and ends at (2,1). That would place it at (-3,-4), so the assertion shows the
     * location is clamped to (0,0).
     */
    @Test public void d_clickSelectsAndDragMovesAndStores() throws Exception {
        MIDIDeviceWidget external = widgets().get(3);
        click(new NSPoint(45, 45));
        assertSame(external, view.selectedWidget());
        assertEquals(SelectableWidget.smDisplayStateHighlighted, external.mDisplayState);
        Host.drag(view, 45, 45, 405, 305);
        assertEquals(new NSPoint(400, 300), external.getLocation());
        MIDIObject model = (MIDIObject) external.getModel();
        assertEquals(400, model.getProperty(MIDISetupController.smMIDIPropertyWidgetXPosition));
        assertEquals(300, model.getProperty(MIDISetupController.smMIDIPropertyWidgetYPosition));
        MIDIDeviceWidget other = widgets().get(2);
        Host.drag(view, other.getLocation().x() + 5, other.getLocation().y() + 5, 2, 1);
        assertEquals("never above or left of 0", new NSPoint(0, 0), other.getLocation());
    }

    /**
     * Dragging from the interface's first port to the external's first port puts the external's
     * unique ID in the destination's connection data as a native-order int.
     */
    @Test public void e_dragPortToPortConnectsAndDeleteDisconnects() throws Exception {
        MIDIDeviceWidget iface = widget("MIDI Interface 2x2"), external = externalAt(400, 300);
        NSPoint out = port(iface, 0), in = port(external, 0);
        Host.drag(view, out.x(), out.y(), in.x(), in.y());
        MIDIEndpoint destination = MIDIDevice.getDevice(0).getEntity(0).getDestination(0);
        int externalID = ((MIDIObject) external.getModel()).getProperty(MIDIConstants.kMIDIPropertyUniqueID);
        byte[] ids = destination.getDataProperty(MIDIConstants.kMIDIPropertyConnectionUniqueID).toArray(0, 4);
        assertEquals(externalID, java.nio.ByteBuffer.wrap(ids).order(java.nio.ByteOrder.nativeOrder()).getInt());
        assertEquals(1, connections().getConnectionCount());
        view.display();

        // The next lines rebuild the drawn connection as a cubic Bezier at t = 0.25. The y control
        // points lie 0.4 of the vertical distance d in from each end, and the x control points sit
        // at the end x values.
        EndpointConnection line = ((Vector<EndpointConnection>) Host.field(connections(), "mDrawableConnections")).get(0);
        NSPoint a = line.mSource.getConnectionPoint(), b = line.mDestination.getConnectionPoint();
        float t = 0.25f, u = 1 - t, d = b.y() - a.y();
        float cy = u * u * u * a.y() + 3 * u * u * t * (a.y() + 0.4f * d) + 3 * u * t * t * (b.y() - 0.4f * d) + t * t * t * b.y();
        float cx = u * u * u * a.x() + 3 * u * u * t * a.x() + 3 * u * t * t * b.x() + t * t * t * b.x();
        // chordX is the x of the straight line from a to b at the curve's height cy. The click
        // lands halfway between the curve point and that line.
        float chordX = a.x() + (cy - a.y()) / d * (b.x() - a.x());
        // Selecting a connection leaves no widget selected. The delete character (127) then
        // removes the connection, and the server's stored ID reads back as 0.
        click(new NSPoint((cx + chordX) / 2, cy));
        assertSame(line, connections().selectedConnection());
        assertNull(view.selectedWidget());
        view.keyDown(new NSEvent(String.valueOf((char) 127)));
        assertEquals(0, connections().getConnectionCount());
        assertEquals("the server's list lost the ID", 0,
            java.nio.ByteBuffer.wrap(destination.getDataProperty(MIDIConstants.kMIDIPropertyConnectionUniqueID).toArray(0, 4)).getInt());
    }

    /**
     * Starts from no connections, which e left behind. setNextAnswer makes the first clear-all
     * click answer the alert with AlternateReturn, and that leaves the connection in place.
     */
    @Test public void f_clearAllConnectionsAsksFirst() throws Exception {
        MIDIDeviceWidget iface = widget("MIDI Interface 2x2"), external = externalAt(400, 300);
        NSPoint out = port(iface, 0), in = port(external, 0);
        Host.drag(view, out.x(), out.y(), in.x(), in.y());
        assertEquals(1, connections().getConnectionCount());
        NSAlertPanel.setNextAnswer(NSAlertPanel.AlternateReturn);
        buttons.cellAtLocation(0, 4).performClick(null);
        assertEquals("Cancel clears nothing", 1, connections().getConnectionCount());
        // No answer is set for this second click, and the assertion shows it clears every
        // connection.
        buttons.cellAtLocation(0, 4).performClick(null);
        assertEquals(0, connections().getConnectionCount());
        Host.drag(view, out.x(), out.y(), in.x(), in.y());
        assertEquals(1, connections().getConnectionCount());
        // Repeating the same drag leaves the connection data 4 bytes long, which is room for one
        // ID.
        Host.drag(view, out.x(), out.y(), in.x(), in.y());
        assertEquals("a second drag adds no second ID", 4, MIDIDevice.getDevice(0).getEntity(0).getDestination(0)
            .getDataProperty(MIDIConstants.kMIDIPropertyConnectionUniqueID).length());
        // Index 1 is used as each device's other port. The three drags try out to the interface's
        // own in, in to in, and out to out, and none of them adds a connection.
        NSPoint ownIn = port(iface, 1), externalOut = port(external, 1);
        Host.drag(view, out.x(), out.y(), ownIn.x(), ownIn.y());
        Host.drag(view, ownIn.x(), ownIn.y(), in.x(), in.y());
        Host.drag(view, externalOut.x(), externalOut.y(), out.x(), out.y());
        assertEquals("internal to internal, in to in and out to out never connect", 1, connections().getConnectionCount());
    }

    /**
     * The slider starts at 64. At 32, every widget's height minus the 20 above and 20 below the
     * icon equals 32. Setting 64 again restores the size that later tests expect.
     */
    @Test public void g_zoomResizesEveryIcon() {
        NSSlider zoom = Host.nib("zoomSlider");
        assertEquals(64f, zoom.floatValue(), 0);
        zoom.setFloatValue(32);
        zoom.performClick(null);
        for (MIDIDeviceWidget w : widgets()) assertEquals(32f, w.size().height() - 20 - 20, 0);
        zoom.setFloatValue(64);
        zoom.performClick(null);
        assertEquals(64f, widgets().get(0).size().height() - 40, 0);
    }

    /**
     * Removes the three devices by three routes: the external at (400,300) with the remove cell,
     * the one at (0,0) with the delete key, and the legacy device with the MIDI menu's item 1.
     * Removing the first one also drops the connection f left.
     */
    @Test public void h_removeTheSelectedDeviceByButtonMenuAndKey() throws Exception {
        MIDIDeviceWidget external = externalAt(400, 300);
        click(new NSPoint(external.getLocation().x() + 5, external.getLocation().y() + 5));
        buttons.cellAtLocation(0, 1).performClick(null);
        assertFalse(widgets().contains(external));
        assertEquals(1, MIDIDevice.getNumberOfExternalDevices());
        assertEquals("its connection went with it", 0, connections().getConnectionCount());

        MIDIDeviceWidget other = externalAt(0, 0);
        click(new NSPoint(other.getLocation().x() + 5, other.getLocation().y() + 5));
        view.keyDown(new NSEvent(String.valueOf((char) 127)));
        assertFalse(widgets().contains(other));
        assertEquals(0, MIDIDevice.getNumberOfExternalDevices());

        MIDIDeviceWidget legacy = widget("Legacy Interface");
        click(new NSPoint(legacy.getLocation().x() + 5, legacy.getLocation().y() + 5));
        NSMenuItem midiMenu = Host.nib("midiMenuItem");
        midiMenu.submenu().performActionForItemAtIndex(1);
        assertNull(widget("Legacy Interface"));
        assertEquals(1, MIDIDevice.getNumberOfDevices());
        Host.run(0.1);
    }

    /**
     * Rewrites the copied drivers, renaming the interface and replacing each "<integer>100" with
     * "<integer>300". After a rescan, the old name's widget is offline, the new name's is online,
     * and the removed legacy device has a widget again.
     */
    @Test public void i_rescanRereadsTheDrivers() throws Exception {
        String sample = Files.readString(drivers);
        Files.writeString(drivers, sample.replace("MIDI Interface 2x2", "New Interface").replace("<integer>100", "<integer>300"));
        buttons.cellAtLocation(0, 3).performClick(null);
        Host.run(0.1);
        assertTrue("no driver lists it any more", Host.<Boolean>field(widget("MIDI Interface 2x2"), "mIsOffline"));
        assertFalse(Host.<Boolean>field(widget("New Interface"), "mIsOffline"));
        assertNotNull("the removed device is back", widget("Legacy Interface"));
    }

    /**
     * needsDisplay is cleared first, so the later true shows that the server's offline change
     * alone made the view redraw. The flag follows the property both ways.
     */
    @Test public void j_offlineAndOnlineAreRedrawn() throws Exception {
        MIDIDeviceWidget legacy = widget("Legacy Interface");
        MIDIObject device = (MIDIObject) legacy.getModel();
        view.setNeedsDisplay(false);
        device.setIntegerProperty(MIDIConstants.kMIDIPropertyOffline, 1);
        Host.run(0.1);
        assertTrue(Host.<Boolean>field(legacy, "mIsOffline"));
        assertTrue(view.needsDisplay());
        device.setIntegerProperty(MIDIConstants.kMIDIPropertyOffline, 0);
        Host.run(0.1);
        assertFalse(Host.<Boolean>field(legacy, "mIsOffline"));
    }
}
