/*
 * Runs the program with nothing to show: an empty audio device list, an empty MIDI driver list and
 * an empty device database directory. All three are named through system properties before the
 * launch. The tests, run in name order, check the audio placeholders, an empty scanned MIDI setup
 * and the manufacturer list of a new device.
 */
import static org.junit.Assert.*;

import com.apple.cocoa.application.NSBox;
import com.apple.cocoa.application.NSComboBox;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTabView;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Both tabs and the property sheet with nothing there: no audio devices, an empty MIDI setup, no device database. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EmptySystemTest {
    @BeforeClass public static void launch() throws Exception {
        Host.prepare("EmptySystemTest", null);
        Path audio = Host.home.resolve("no-devices.plist"), midi = Host.home.resolve("no-drivers.plist");
        Files.writeString(audio, "<plist><dict><key>devices</key><array/></dict></plist>");
        Files.writeString(midi, "<plist><dict><key>devices</key><array/></dict></plist>");
        // These properties are set before start so that the launch already finds the empty lists.
        System.setProperty("midi.devices", Files.createDirectories(Host.home.resolve("no-database")).toString());
        System.setProperty("audio.devices", audio.toString());
        System.setProperty("midi.drivers", midi.toString());
        Host.start();
    }

    @Test public void aNoAudioDevicesShowPlaceholders() {
        for (String id : new String[] { "audioDevicePopup", "defaultInputPopup", "defaultOutputPopup", "systemOutputPopup" }) {
            NSPopUpButton popup = Host.nib(id);
            // Every pop-up shows the same placeholder and is disabled, so nothing can be chosen.
            assertEquals(id, "No Available Devices", popup.titleOfSelectedItem());
            assertFalse(id, popup.isEnabled());
        }
        assertSame(Host.nib("disabledInputView"), ((NSBox) Host.nib("inputBox")).contentView());
        assertSame(Host.nib("disabledOutputView"), ((NSBox) Host.nib("outputBox")).contentView());
    }

    @Test public void bEmptyMIDISetupHasNoWidgetsOnceScanned() {
        ((NSTabView) Host.nib("tabView")).selectTabViewItemAtIndex(1);
        // Opening the MIDI tab starts a scan; 0.2 seconds of loop let it finish, after which the
        // private flag is false and the widget list empty.
        Host.run(0.2);
        MIDIStudioSetupView view = Host.nib("setupView");
        assertTrue(((Vector<?>) Host.field(view, "mDeviceWidgets")).isEmpty());
        assertFalse("scanning is over", (Boolean) Host.field(view, "mIsScanning"));
    }

    @Test public void cWithoutADeviceDatabaseTheManufacturersAreNA() {
        ((NSMatrix) Host.nib("buttonMatrix")).cellAtLocation(0, 0).performClick(null);
        ((NSMatrix) Host.nib("buttonMatrix")).cellAtLocation(0, 2).performClick(null);
        // The first button adds an external device and the third brings up the manufacturer combo
        // box checked here.
        NSComboBox manufacturers = Host.nib("deviceManufacturer");
        assertEquals(1, manufacturers.numberOfItems());
        // With no database there are no manufacturers, and one n/a item fills the list.
        assertEquals("n/a", manufacturers.itemObjectValueAtIndex(0));
    }
}
