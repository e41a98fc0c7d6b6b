import static org.junit.Assert.*;

import com.apple.cocoa.application.NSBox;
import com.apple.cocoa.application.NSPopUpButton;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;

/** Job 5 without devices: every pop-up says so, disabled, and both boxes show their placeholders. */
public class NoAudioDevicesTest {
    @Test public void noDevicesShowPlaceholders() throws Exception {
        Path empty = Files.createTempFile("no-devices", ".plist");
        Files.writeString(empty, "<plist><dict><key>devices</key><array/></dict></plist>");
        System.setProperty("audio.devices", empty.toString());
        Host.launch("NoAudioDevicesTest", null);
        for (String id : new String[] { "audioDevicePopup", "defaultInputPopup", "defaultOutputPopup", "systemOutputPopup" }) {
            NSPopUpButton popup = Host.nib(id);
            assertEquals(id, "No Available Devices", popup.titleOfSelectedItem());
            assertFalse(id, popup.isEnabled());
        }
        assertSame(Host.nib("disabledInputView"), ((NSBox) Host.nib("inputBox")).contentView());
        assertSame(Host.nib("disabledOutputView"), ((NSBox) Host.nib("outputBox")).contentView());
    }
}
