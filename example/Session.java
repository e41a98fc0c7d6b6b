/*
 * Drives the running program as a user would, then prints what it holds. It finishes the launch
 * and sets the default output and master volume on the Audio Devices tab. On the MIDI tab it adds
 * an external device, drags it, wires an interface port to it and saves the setup through the File
 * menu. Mouse gestures go through drag, which stamps each event with the shared time counter. The
 * printed lines read the same facts from both the controls and the hardware or MIDI side, so the
 * two can be compared.
 */
import com.apple.audio.CAObject;
import com.apple.audio.hardware.AudioDevice;
import com.apple.audio.hardware.AudioHardware;
import com.apple.audio.midi.MIDIConstants;
import com.apple.audio.midi.MIDIDevice;
import com.apple.audio.midi.MIDIEndpoint;
import com.apple.audio.util.CAFData;
import com.apple.audio.util.CAMemoryObject;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSSavePanel;
import com.apple.cocoa.application.NSSlider;
import com.apple.cocoa.application.NSTabView;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRunLoop;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** One short session: the host's part only. It launches the program through MainMenu.nib, acts as a user, and prints what the program holds. */
public class Session {
    static NSApplication app = NSApplication.sharedApplication();
    /**
     * Event timestamp in seconds; drag adds one before each gesture, so gestures come a second
     * apart instead of sharing a time.
     */
    static double time = 0;

    static Object nib(String id) { return app.nibObject(id); }

    /**
     * Converts the point from the view's own coordinates to window coordinates (a null target
     * view), where the event location is expected.
     */
    static NSEvent event(NSView view, NSPoint p) { return new NSEvent(view.convertPointToView(p, null), time); }

    /**
     * A press, one drag step and a release; when from and to are equal it acts as a plain click on
     * that point.
     */
    static void drag(NSView view, NSPoint from, NSPoint to) {
        time += 1;
        view.mouseDown(event(view, from));
        view.mouseDragged(event(view, to));
        view.mouseUp(event(view, to));
    }

    static void choose(String popup, String title) {
        NSPopUpButton p = (NSPopUpButton) nib(popup);
        p.selectItemWithTitle(title);
        p.performClick(null);
    }

    public static void main(String[] args) throws Exception {
        app.finishLaunching();
        // Lets launch-time work queued on the run loop finish before any control is used.
        NSRunLoop.currentRunLoop().runForSeconds(1);

        // Audio Devices: the default output, and the master volume of the device shown
        choose("defaultOutputPopup", "USB Audio Interface");
        NSSlider volume = (NSSlider) nib("outputVolumeSlider");
        volume.setFloatValue(0.5f);
        volume.performClick(null);
        AudioDevice builtIn = AudioHardware.getAudioDevices()[0];
        CAMemoryObject value = new CAMemoryObject(4, false);
        // Reads channel 0 of the first listed device with the property code that AudioDevicesTest
        // calls DECIBELS; the four-byte value is printed as dB below.
        builtIn.getOutputProperty(0, 1987013732, value);
        System.out.println("device shown:   " + ((NSPopUpButton) nib("audioDevicePopup")).titleOfSelectedItem());
        System.out.println("default output: " + ((NSPopUpButton) nib("defaultOutputPopup")).titleOfSelectedItem()
            + " (hardware: " + AudioHardware.getDefaultOutputDevice().getName() + ")");
        System.out.println("master volume:  slider " + volume.floatValue() + ", field " + ((com.apple.cocoa.application.NSTextField) nib("outputDBField")).stringValue()
            + " dB, device " + value.getFloatAt(0) + " dB");

        // MIDI Devices: add an external device, move it, connect a port of the interface to it, save the setup
        ((NSTabView) nib("tabView")).selectTabViewItemAtIndex(1);
        NSRunLoop.currentRunLoop().runForSeconds(0.2);
        MIDIStudioSetupView view = (MIDIStudioSetupView) nib("setupView");
        ((NSMatrix) nib("buttonMatrix")).cellAtLocation(0, 0).performClick(null);
        NSRunLoop.currentRunLoop().runForSeconds(0.1);
        // The device added by the button is picked up at (25, 25) and moved to (305, 255), which
        // also selects it.
        drag(view, new NSPoint(25, 25), new NSPoint(305, 255));
        // The selection may be a part of the device, such as a port, so the root widget is taken.
        MIDIDeviceWidget external = (MIDIDeviceWidget) view.selectedWidget().getRootWidget();
        // A drag that ends where it starts is a click, selecting what now lies at (25, 25) after
        // the new device moved off it.
        drag(view, new NSPoint(25, 25), new NSPoint(25, 25));
        MIDIDeviceWidget iface = (MIDIDeviceWidget) view.selectedWidget().getRootWidget();
        NSPoint out = ((MIDIEndpointWidget) iface.getSubWidgetsOfType(MIDIEndpointWidget.class).elementAt(0)).getConnectionPoint();
        NSPoint in = ((MIDIEndpointWidget) external.getSubWidgetsOfType(MIDIEndpointWidget.class).elementAt(0)).getConnectionPoint();
        // Dragging from the interface's first endpoint to the new device's first endpoint draws
        // the connection between them.
        drag(view, out, in);
        File saved = new File(System.getProperty("user.home"), "session-setup.mcfg");
        // The answer is given ahead so the save panel returns this path instead of waiting for
        // input.
        NSSavePanel.savePanel().setNextAnswer(saved.getPath());
        // Second item of the second main menu, the File menu action ConfigurationsTest also uses
        // to save.
        app.mainMenu().itemAtIndex(1).submenu().performActionForItemAtIndex(1);

        System.out.println("configuration:  " + ((NSPopUpButton) nib("configurationPopUp")).titleOfSelectedItem());
        for (int i = 0; i < MIDIDevice.getNumberOfDevices(); i++)
            System.out.println("device:         " + MIDIDevice.getDevice(i).getStringProperty(MIDIConstants.kMIDIPropertyName));
        for (int i = 0; i < MIDIDevice.getNumberOfExternalDevices(); i++) {
            MIDIDevice device = MIDIDevice.getExternalDevice(i);
            System.out.println("external:       " + device.getStringProperty(MIDIConstants.kMIDIPropertyName) + " at "
                + device.getProperty(MIDISetupController.smMIDIPropertyWidgetXPosition) + ", " + device.getProperty(MIDISetupController.smMIDIPropertyWidgetYPosition)
                + ", unique ID " + device.getProperty(MIDIConstants.kMIDIPropertyUniqueID));
        }
        MIDIEndpoint port = MIDIDevice.getDevice(0).getEntity(0).getDestination(0);
        CAFData ids = port.getDataProperty(MIDIConstants.kMIDIPropertyConnectionUniqueID);
        System.out.println("connection:     " + iface.getName() + " port 1 -> unique ID "
            + ByteBuffer.wrap(ids.toArray(0, 4)).order(ByteOrder.nativeOrder()).getInt());
        System.out.println("saved:          " + saved.getName() + ", " + saved.length() + " bytes");
    }
}
