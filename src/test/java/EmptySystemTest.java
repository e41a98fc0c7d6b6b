import static org.junit.Assert.*;

import com.apple.cocoa.application.NSBox;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTabView;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 5 and 11 with nothing there: no audio devices, an empty MIDI setup. */
public class EmptySystemTest {
    @BeforeClass public static void launch() throws Exception {
        Path audio = Files.createTempFile("no-devices", ".plist"), midi = Files.createTempFile("no-drivers", ".plist");
        Files.writeString(audio, "<plist><dict><key>devices</key><array/></dict></plist>");
        Files.writeString(midi, "<plist><dict><key>devices</key><array/></dict></plist>");
        System.setProperty("midi.devices", Files.createTempDirectory("no-database").toString());
        System.setProperty("audio.devices", audio.toString());
        System.setProperty("midi.drivers", midi.toString());
        Host.launch("EmptySystemTest", null);
    }

    @Test public void noAudioDevicesShowPlaceholders() {
        for (String id : new String[] { "audioDevicePopup", "defaultInputPopup", "defaultOutputPopup", "systemOutputPopup" }) {
            NSPopUpButton popup = Host.nib(id);
            assertEquals(id, "No Available Devices", popup.titleOfSelectedItem());
            assertFalse(id, popup.isEnabled());
        }
        assertSame(Host.nib("disabledInputView"), ((NSBox) Host.nib("inputBox")).contentView());
        assertSame(Host.nib("disabledOutputView"), ((NSBox) Host.nib("outputBox")).contentView());
    }

    @Test public void emptyMIDISetupDrawsItsMessage() {
        ((NSTabView) Host.nib("tabView")).selectTabViewItemAtIndex(1);
        Host.run(0.2);
        MIDIStudioSetupView view = Host.nib("setupView");
        assertTrue(((Vector<?>) Host.field(view, "mDeviceWidgets")).isEmpty());
        assertFalse("scanning is over", (Boolean) Host.field(view, "mIsScanning"));
        view.display();
        ((com.apple.cocoa.application.NSMatrix) Host.nib("buttonMatrix")).cellAtLocation(0, 0).performClick(null);
        ((com.apple.cocoa.application.NSMatrix) Host.nib("buttonMatrix")).cellAtLocation(0, 2).performClick(null);
        com.apple.cocoa.application.NSComboBox manufacturers = Host.nib("deviceManufacturer");
        assertEquals("no database", 1, manufacturers.numberOfItems());
        assertEquals("n/a", manufacturers.itemObjectValueAtIndex(0));
    }
}
