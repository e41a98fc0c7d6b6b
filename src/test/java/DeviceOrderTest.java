import static org.junit.Assert.*;

import com.apple.audio.hardware.AudioDevice;
import com.apple.audio.hardware.AudioHardware;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;

/** Job 6 when the pop-up positions differ from the device list: an input-only device comes first. */
public class DeviceOrderTest {
    static String device(String name, String direction) {
        return "<dict><key>name</key><string>" + name + "</string><key>uid</key><string>" + name + ":0</string><key>" + direction
            + "</key><array><dict><key>formats</key><array><dict><key>rate</key><real>44100</real><key>format</key><string>lpcm</string>"
            + "<key>bits</key><integer>16</integer><key>channels</key><integer>2</integer></dict></array></dict></array></dict>";
    }

    @Test public void choosingAnotherOutputWritesIt() throws Exception {
        Host.prepare("DeviceOrderTest", null);
        Path file = Host.home.resolve("devices.plist");
        Files.writeString(file, "<plist><dict><key>devices</key><array>" + device("Mic", "input") + device("Out A", "output")
            + device("Out B", "output") + "</array><key>defaultOutput</key><integer>2</integer><key>systemOutput</key><integer>2</integer></dict></plist>");
        System.setProperty("audio.devices", file.toString());
        Host.start();
        AudioDevice outA = AudioHardware.getAudioDevices()[1];
        assertEquals("Out B", Host.<com.apple.cocoa.application.NSPopUpButton>nib("defaultOutputPopup").titleOfSelectedItem());
        Host.choose(Host.nib("defaultOutputPopup"), "Out A");
        assertSame(outA, AudioHardware.getDefaultOutputDevice());
        Host.choose(Host.nib("systemOutputPopup"), "Out A");
        assertSame(outA, AudioHardware.getSystemOutputDevice());
    }
}
