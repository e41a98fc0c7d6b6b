/*
 * Checks that choosing a default device in a pop-up writes the device at the matching place in the
 * hardware list, even when the pop-ups list devices in another order, and that same-named devices
 * are kept apart.
 */
import static org.junit.Assert.*;

import com.apple.audio.hardware.AudioDevice;
import com.apple.audio.hardware.AudioHardware;
import com.apple.cocoa.application.NSPopUpButton;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;

/** Choosing default devices when the pop-up positions differ from the device list, and two devices share a name but not a UID stem. */
public class DeviceOrderTest {
    /** A two-channel device whose name is its UID up to the first ':'. */
    static String device(String uid, String... directions) {
        // Each direction adds one stream whose single format is two-channel 16-bit LPCM at 44100
        // Hz.
        StringBuilder d = new StringBuilder("<dict><key>name</key><string>" + uid.split(":")[0] + "</string><key>uid</key><string>" + uid + "</string>");
        for (String direction : directions) d.append("<key>" + direction + "</key><array><dict><key>formats</key><array><dict><key>rate</key><real>44100</real>"
            + "<key>format</key><string>lpcm</string><key>bits</key><integer>16</integer><key>channels</key><integer>2</integer></dict></array></dict></array>");
        return d.append("</dict>").toString();
    }

    @Test public void choosingAnotherDefaultWritesIt() throws Exception {
        Host.prepare("DeviceOrderTest", null);
        Path file = Host.home.resolve("devices.plist");
        // Defaults are indexes into the devices array: output 2 and system output 2 name Duplex,
        // and input 3 names In X.
        Files.writeString(file, "<plist><dict><key>devices</key><array>" + device("Mic", "input") + device("Out A:0", "output")
            + device("Duplex:0", "input", "output") + device("In X:0", "input") + device("Mic:1", "output") + "</array><key>defaultOutput</key><integer>2</integer>"
            + "<key>systemOutput</key><integer>2</integer><key>defaultInput</key><integer>3</integer></dict></plist>");
        System.setProperty("audio.devices", file.toString());
        Host.start();
        AudioDevice[] devices = AudioHardware.getAudioDevices();
        NSPopUpButton all = Host.nib("audioDevicePopup");
        // Mic has no ':' in its UID and Mic:1 does, so the two are not paired and both are listed,
        // the later one with a trailing space.
        assertEquals("a first UID without ':' pairs with nothing", 5, all.numberOfItems());
        assertEquals("Mic ", all.itemAtIndex(4).title());
        assertEquals("Duplex", Host.<NSPopUpButton>nib("defaultOutputPopup").titleOfSelectedItem());
        // Out A sits at hardware index 1; the assertion checks that the pop-up choice lands on
        // that device and not on a device at the same pop-up position.
        Host.choose(Host.nib("defaultOutputPopup"), "Out A");
        assertSame(devices[1], AudioHardware.getDefaultOutputDevice());
        Host.choose(Host.nib("systemOutputPopup"), "Out A");
        assertSame(devices[1], AudioHardware.getSystemOutputDevice());
        assertEquals("In X", Host.<NSPopUpButton>nib("defaultInputPopup").titleOfSelectedItem());
        Host.choose(Host.nib("defaultInputPopup"), "Duplex");
        assertSame(devices[2], AudioHardware.getDefaultInputDevice());
    }
}
