/*
 * Tests the device property sheet: how it opens and closes, how OK checks values and writes them,
 * the database lookups, collapsing, icon choice and channel toggling. Before launch it builds an
 * icon set folder with two TIFF copies and a text file, and deletes everything it made after the
 * last test. The tests run in name order and share the view, sheet and buttons. b and c each add
 * an external device, and the later tests select devices by name through select. The sheet is
 * opened with the info cell (0,2), with MIDI menu item 2 or with a double click, and closed with
 * OK or Cancel.
 */
import static org.junit.Assert.*;

import com.apple.audio.midi.MIDIConstants;
import com.apple.audio.midi.MIDIObject;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSComboBox;
import com.apple.cocoa.application.NSImageView;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSRect;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Vector;
import java.util.stream.Stream;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The MIDI device property sheet, with the sample database of stubs/midi-devices and an icon set of its own. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PropertySheetTest {
    static final Path ICONS = Path.of("/Library/Audio/MIDI Devices/PropertySheetTest Icons");
    /**
     * The highest folder on the icon path that did not exist before launch. Deleting from here
     * leaves the existing folders as they were.
     */
    static Path made;
    static MIDIStudioSetupView view;
    static NSWindow sheet;
    static NSMatrix buttons;

    @BeforeClass public static void launch() throws Exception {
        // Climbs the path while the parent is missing. For example, if /Library/Audio exists but
        // MIDI Devices does not, made becomes /Library/Audio/MIDI Devices.
        made = ICONS;
        while (!Files.exists(made.getParent())) made = made.getParent();
        Files.createDirectories(ICONS.resolve("Images"));
        // A file that is not an image, so that e can check the icon view lists only the two TIFFs.
        Files.writeString(ICONS.resolve("Images/notes.txt"), "not an icon");
        for (String icon : new String[] { "A.tiff", "B.tiff" })
            Files.copy(Path.of("src/main/resources/MissingDevice.tiff"), ICONS.resolve("Images").resolve(icon));
        Host.launch("PropertySheetTest", 1);
        view = Host.nib("setupView");
        sheet = Host.nib("propertySheet");
        buttons = Host.nib("buttonMatrix");
    }

    @AfterClass public static void removeIcons() throws Exception {
        // Sorting in reverse order puts each folder's contents before the folder itself, so every
        // folder is already empty when its turn comes.
        try (Stream<Path> files = Files.walk(made)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    static Vector<MIDIDeviceWidget> widgets() { return Host.field(view, "mDeviceWidgets"); }
    static <T> T nib(String id) { return Host.nib(id); }
    /**
     * Looks at item 0 only.
     */
    static boolean menusEnabled() { return ((NSMenuItem) nib("midiMenuItem")).submenu().itemAtIndex(0).isEnabled(); }

    /** Clicks the device where no widget drawn over it lies. */
    static MIDIDeviceWidget select(String name) {
        // Steps through the named widget's rect every 5 points, starting 2 in. Any point that a
        // widget later in the list also contains is skipped. The first free point is clicked, and
        // the selection's root must then be this widget. An AssertionError carrying the name is
        // thrown when no widget has the name or every point is covered.
        for (MIDIDeviceWidget w : widgets()) {
            if (!w.getName().equals(name)) continue;
            NSRect r = w.getRect();
            for (float x = r.x() + 2; x < r.maxX(); x += 5)
                for (float y = r.y() + 2; y < r.maxY(); y += 5) {
                    boolean covered = false;
                    for (int i = widgets().indexOf(w) + 1; i < widgets().size(); i++)
                        covered |= widgets().get(i).getRect().containsPoint(new com.apple.cocoa.foundation.NSPoint(x, y), true);
                    if (!covered) {
                        Host.click(view, x, y);
                        assertSame(w, view.selectedWidget().getRootWidget());
                        return w;
                    }
                }
        }
        throw new AssertionError(name);
    }

    static void ok() { ((NSButton) nib("propertySheetOK")).performClick(null); }

    /**
     * While the sheet is open the menus are off. It shows the interface's name, manufacturer,
     * model, online state and icon. With no device ID the SysEx field reads n/a and cannot be
     * edited, and the expert table lists 17 properties.
     */
    @Test public void a_showInfoOpensTheSheetWithTheDevicesValues() throws Exception {
        MIDIDeviceWidget iface = select("MIDI Interface 2x2");
        buttons.cellAtLocation(0, 2).performClick(null);
        assertTrue(Host.app.isSheetOpen(sheet));
        assertFalse("menus are off while the sheet is open", menusEnabled());
        assertEquals("MIDI Interface 2x2", ((NSTextField) nib("deviceName")).stringValue());
        assertEquals("Sample Instruments", ((NSComboBox) nib("deviceManufacturer")).stringValue());
        assertEquals("Interface 2x2", ((NSComboBox) nib("deviceModel")).stringValue());
        assertEquals("Device Is Online", ((NSTextField) nib("deviceState")).stringValue());
        assertSame(iface.getIcon(), ((NSImageView) nib("iconButton")).image());
        NSTextField sysEx = nib("sysExID");
        assertEquals("n/a", sysEx.stringValue());
        assertFalse(sysEx.isEditable());
        assertFalse(((NSComboBox) nib("deviceManufacturer")).isEnabled());
        NSTableView expert = nib("expertTable");
        assertEquals(17, expert.numberOfRows());
        assertEquals("uniqueID", ((NSAttributedString) expert.displayedValue(0, 0)).string());
        assertEquals("1001", ((NSAttributedString) expert.displayedValue(1, 0)).string());
        assertEquals("n/a", ((NSAttributedString) expert.displayedValue(1, 1)).string());
        ((NSButton) nib("propertySheetCancel")).performClick(null);
        assertFalse(Host.app.isSheetOpen(sheet));
        assertTrue(menusEnabled());

        Host.doubleClick(view, iface.getLocation().x() + 5, iface.getLocation().y() + 5);
        assertTrue("a double click opens it too", Host.app.isSheetOpen(sheet));
        ((NSButton) nib("propertySheetCancel")).performClick(null);

        // The legacy device is set offline with device ID 9 before opening. The manufacturer and
        // model come up empty, so the interface's values were not carried over.
        MIDIDeviceWidget legacy = select("Legacy Interface");
        ((MIDIObject) legacy.getModel()).setIntegerProperty(MIDIConstants.kMIDIPropertyOffline, 1);
        ((MIDIObject) legacy.getModel()).setIntegerProperty(MIDIConstants.kMIDIPropertyDeviceID, 9);
        buttons.cellAtLocation(0, 2).performClick(null);
        assertEquals("Device Is Offline", ((NSTextField) nib("deviceState")).stringValue());
        assertEquals("none of the device before", "", ((NSComboBox) nib("deviceManufacturer")).stringValue());
        assertEquals("", ((NSComboBox) nib("deviceModel")).stringValue());
        assertEquals("9", sysEx.stringValue());
        ((NSButton) nib("propertySheetCancel")).performClick(null);
    }

    /**
     * The new external device is opened through menu item 2, and its SysEx field is empty and
     * editable. Both 200 and "x" keep the sheet open, so nothing is written. An empty field is
     * accepted, but no device ID is stored, and reading it throws CAException.
     */
    @Test public void b_okValidatesAndWritesCancelWritesNothing() throws Exception {
        buttons.cellAtLocation(0, 0).performClick(null);
        Host.run(0.1);
        MIDIDeviceWidget external = select("new external device");
        MIDIObject device = (MIDIObject) external.getModel();
        ((NSMenu) ((NSMenuItem) nib("midiMenuItem")).submenu()).performActionForItemAtIndex(2);
        NSTextField name = nib("deviceName"), sysEx = nib("sysExID");
        assertEquals("", sysEx.stringValue());
        assertTrue(sysEx.isEditable());
        name.setStringValue("My Synth");
        sysEx.setStringValue("200");
        ok();
        assertTrue("out of range: the sheet stays", Host.app.isSheetOpen(sheet));
        sysEx.setStringValue("x");
        ok();
        assertTrue(Host.app.isSheetOpen(sheet));
        ((NSMatrix) nib("featureMatrix")).cellAtLocation(1, 0).performClick(null);
        ((NSMatrix) nib("transmitParameters")).cellAtLocation(0, 1).performClick(null);
        sysEx.setStringValue("");
        ok();
        assertFalse(Host.app.isSheetOpen(sheet));
        try {
            device.getProperty(MIDIConstants.kMIDIPropertyDeviceID);
            fail("an empty SysEx ID is not written");
        } catch (com.apple.audio.CAException expected) {
        }
        select("My Synth");
        buttons.cellAtLocation(0, 2).performClick(null);
        sysEx.setStringValue("17");
        ok();
        assertFalse(Host.app.isSheetOpen(sheet));
        assertTrue(menusEnabled());
        assertEquals(17, device.getProperty(MIDIConstants.kMIDIPropertyDeviceID));
        assertEquals("My Synth", device.getStringProperty(MIDIConstants.kMIDIPropertyName).asString());
        assertEquals("My Synth", external.getName());
        assertEquals(1, device.getProperty(MIDIConstants.kMIDIPropertySupportsMMC));
        assertEquals(0, device.getProperty(MIDIConstants.kMIDIPropertySupportsGeneralMIDI));
        assertEquals(1, device.getProperty(MIDIConstants.kMIDIPropertyTransmitsMTC));

        // Cancel drops the edited name, and the stored name stays My Synth.
        select("My Synth");
        buttons.cellAtLocation(0, 2).performClick(null);
        assertEquals("17", sysEx.stringValue());
        name.setStringValue("Other");
        ((NSButton) nib("propertySheetCancel")).performClick(null);
        assertEquals("My Synth", device.getStringProperty(MIDIConstants.kMIDIPropertyName).asString());
    }

    /**
     * Adds a second external device. The database offers one manufacturer, and choosing it lists
     * two models. Choosing model 1 fills the name, the channels and the option cells. Transmit 1
     * is channel 1 only, and receive 65535 is all 16 channels.
     */
    @Test public void c_manufacturerAndModelFromTheDatabaseFillTheSheet() throws Exception {
        buttons.cellAtLocation(0, 0).performClick(null);
        Host.run(0.1);
        MIDIDeviceWidget external = select("new external device");
        buttons.cellAtLocation(0, 2).performClick(null);
        NSComboBox manufacturer = nib("deviceManufacturer"), model = nib("deviceModel");
        assertEquals(1, manufacturer.numberOfItems());
        manufacturer.selectItemAtIndex(0);
        manufacturer.performClick(null);
        assertEquals(2, model.numberOfItems());
        assertEquals("Drum Machine", model.itemObjectValueAtIndex(0));
        model.selectItemAtIndex(1);
        model.performClick(null);
        assertEquals("Synth 1", ((NSTextField) nib("deviceName")).stringValue());
        MIDIChannelMatrixView transmit = nib("transmitChannels"), receive = nib("receiveChannels");
        assertEquals(1, transmit.getChannelState());
        assertEquals(65535, receive.getChannelState());
        assertEquals(1, ((NSMatrix) nib("transmitParameters")).cellAtLocation(0, 0).state());
        assertEquals(1, ((NSMatrix) nib("receiveParameters")).cellAtLocation(0, 1).state());
        assertEquals(1, ((NSMatrix) nib("featureMatrix")).cellAtLocation(0, 0).state());
        ok();
        MIDIObject device = (MIDIObject) external.getModel();
        assertEquals("Synth 1", device.getStringProperty(MIDIConstants.kMIDIPropertyName).asString());
        assertEquals("Sample Instruments", device.getStringProperty(MIDIConstants.kMIDIPropertyManufacturer).asString());
        assertEquals(65535, device.getProperty(MIDIConstants.kMIDIPropertyReceiveChannels));
        // A database value that the sheet does not show is still written on OK.
        assertEquals("kept for OK though not shown", 3125, device.getProperty(MIDIConstants.kMIDIPropertyMaxSysExSpeed));
    }

    /**
     * Loaded collapsed at 560 - 330 = 230 high. The button toggles between 230 and 560 while
     * keeping maxY, and a second click returns the exact starting frame.
     */
    @Test public void d_morePropertiesCollapsesAndExpandsKeepingTheTop() {
        NSRect collapsed = sheet.frame();
        assertEquals("collapsed when loaded", 560 - 330, collapsed.height(), 0);
        ((NSButton) nib("morePropertiesButton")).performClick(null);
        assertEquals(560, sheet.frame().height(), 0);
        assertEquals(collapsed.maxY(), sheet.frame().maxY(), 0);
        ((NSButton) nib("morePropertiesButton")).performClick(null);
        assertEquals(collapsed, sheet.frame());
    }

    /**
     * The test's own icon set is listed first in the pop-up. The overlay button swaps the advanced
     * tab view for the icon chooser and expands the sheet.
     */
    @Test public void e_chooseAnIconFromTheIconSets() throws Exception {
        MIDIDeviceWidget iface = select("MIDI Interface 2x2");
        buttons.cellAtLocation(0, 2).performClick(null);
        NSPopUpButton sets = nib("iconSetPopUp");
        assertEquals(0, sets.indexOfItemWithTitle("PropertySheetTest Icons"));
        ((NSButton) nib("iconOverlayButton")).performClick(null);
        NSView chooser = nib("iconChooser");
        assertNotNull("the icon chooser is shown", chooser.superview());
        assertNull(((NSView) nib("advancedTabView")).superview());
        assertEquals("the sheet expanded", 560, sheet.frame().height(), 0);

        IconView icons = nib("iconView");
        assertEquals("only image files", 2, ((Vector<?>) Host.field(icons, "mIcons")).size());
        // Allows for three 128-wide columns with four equal gaps. The click lands at the middle of
        // column 2 in row 1. For example, a 512-wide view gives spacing 32, which puts the click
        // at (256,96) on B.tiff.
        float spacing = (icons.frame().width() - 3 * 128) / 4;
        Host.click(icons, spacing + 128 + spacing + 64, spacing + 64);
        String path = "/Library/Audio/MIDI Devices/PropertySheetTest Icons/Images/B.tiff";
        // Picking an icon shows it on the sheet and takes the chooser away. OK then stores its
        // path on the device and on the widget.
        assertEquals(path, ((NSImageView) nib("iconButton")).image().path());
        assertNull("the chooser went away", chooser.superview());
        ok();
        assertEquals(path, ((MIDIObject) iface.getModel()).getStringProperty(MIDIConstants.kMIDIPropertyImage).asString());
        assertEquals(path, iface.getIcon().path());
    }

    /**
     * Starting from 0, a click at x 45 toggles bit 2 on and off again. Dragging 45 to 145 sets
     * bits 2 through 7. A drag starting at 65, on a set bit, clears bits 3 through 5 and leaves
     * 0b11000100.
     */
    @Test public void f_channelMatrixClickTogglesAndDragSetsTheSpan() throws Exception {
        MIDIDeviceWidget iface = select("MIDI Interface 2x2");
        buttons.cellAtLocation(0, 2).performClick(null);
        MIDIChannelMatrixView transmit = nib("transmitChannels");
        transmit.setChannelState(0);
        Host.click(transmit, 45, 9);
        assertEquals(1 << 2, transmit.getChannelState());
        Host.click(transmit, 45, 9);
        assertEquals(0, transmit.getChannelState());
        Host.drag(transmit, 45, 9, 145, 9);
        assertEquals(0b11111100, transmit.getChannelState());
        Host.drag(transmit, 65, 9, 105, 9);
        assertEquals("the drag set the span off alike", 0b11000100, transmit.getChannelState());
        // Clicking far past the last cell toggles bit 15. The second click clears it again, so OK
        // writes 0b11000100.
        Host.click(transmit, 500, 9);
        assertEquals("clicks past the end toggle channel 16", 0b1000000011000100, transmit.getChannelState());
        Host.click(transmit, 500, 9);
        ok();
        assertEquals(0b11000100, ((MIDIObject) iface.getModel()).getProperty(MIDIConstants.kMIDIPropertyTransmitChannels));
    }
}
