/*
 * Checks that a saved MIDI configuration comes back at launch. It writes a configuration named
 * Stage and a current file pointing at it into the test home before finishLaunching, then lets the
 * program run. Stage's internal device is offline, and its external device comes back at the saved
 * widget position.
 */
import static org.junit.Assert.*;

import com.apple.audio.midi.MIDIConstants;
import com.apple.audio.midi.MIDIDevice;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.foundation.NSPoint;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import org.junit.Test;

/** The MIDI setup after a restart: the saved current configuration comes back, and a device no driver has any more is offline. */
public class RestartTest {
    @Test public void theSavedSetupComesBackAtTheNextLaunch() throws Exception {
        Host.prepare("RestartTest", 1);
        // The configuration folder must exist, and hold both files, before finishLaunching is
        // called.
        Path folder = Host.home.resolve("Library/Audio/MIDI Configurations");
        Files.createDirectories(folder);
        // The same widget position keys the program stores, set to (300,200) for the external
        // device.
        String position = "<key>apple.midi.audiomidisetup.widget.xPosition</key><integer>300</integer>"
            + "<key>apple.midi.audiomidisetup.widget.yPosition</key><integer>200</integer>";
        // One internal device, Old Interface with ID 5001 and no driver entry, and one external
        // device, Keys with ID 70000 and the position above.
        Files.writeString(folder.resolve("Stage.mcfg"), "<plist><dict><key>properties</key><dict><key>name</key><string>Stage</string></dict>"
            + "<key>devices</key><array><dict><key>properties</key><dict><key>name</key><string>Old Interface</string>"
            + "<key>uniqueID</key><integer>5001</integer></dict></dict></array>"
            + "<key>external</key><array><dict><key>properties</key><dict><key>name</key><string>Keys</string>"
            + "<key>uniqueID</key><integer>70000</integer>" + position + "</dict></dict></array></dict></plist>");
        // Names the configuration to load, matching the name stored inside Stage.mcfg.
        Files.writeString(folder.resolve("current"), "Stage");
        Host.app.finishLaunching();
        Host.run(0.2);

        assertEquals("Stage", ((NSPopUpButton) Host.nib("configurationPopUp")).titleOfSelectedItem());
        // Old Interface is device 0 and marked offline, and device 1 is online.
        assertEquals(3, MIDIDevice.getNumberOfDevices());
        assertEquals("Old Interface", MIDIDevice.getDevice(0).getStringProperty(MIDIConstants.kMIDIPropertyName).asString());
        assertEquals(1, MIDIDevice.getDevice(0).getProperty(MIDIConstants.kMIDIPropertyOffline));
        assertEquals(0, MIDIDevice.getDevice(1).getProperty(MIDIConstants.kMIDIPropertyOffline));
        Vector<MIDIDeviceWidget> widgets = Host.field(Host.nib("setupView"), "mDeviceWidgets");
        // Keys is the last widget, placed at its saved (300,200). The first widget belongs to the
        // offline Old Interface.
        MIDIDeviceWidget keys = widgets.lastElement();
        assertEquals("Keys", keys.getName());
        assertEquals(new NSPoint(300, 200), keys.getLocation());
        assertTrue(Host.<Boolean>field(widgets.firstElement(), "mIsOffline"));
    }
}
