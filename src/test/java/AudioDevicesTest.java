/*
 * Checks the Audio Devices tab against a fixed set of sample devices. It covers which devices each
 * pop-up offers, and how default-device, format, volume, mute, play-through and input-source
 * choices reach the hardware. It also checks how changes made from outside show up in the
 * controls. The program is launched once for the class, and the built-in device is shown again
 * before each test. The get, set and setDefault helpers go straight to the hardware layer like a
 * second program while Host drives the controls, and each test compares one side with the other.
 */
import static org.junit.Assert.*;

import com.apple.audio.hardware.AudioDevice;
import com.apple.audio.hardware.AudioHardware;
import com.apple.audio.hardware.AudioStream;
import com.apple.audio.hardware.AStream;
import com.apple.audio.util.AudioStreamDescription;
import com.apple.audio.util.CAMemoryObject;
import com.apple.cocoa.application.NSBox;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSScrollView;
import com.apple.cocoa.application.NSSlider;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSTextField;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Audio Devices tab, with the sample devices of stubs/audio-devices.plist. */
public class AudioDevicesTest {
    /**
     * Property codes passed to get and set, which treat VOLUME and DECIBELS as floats and all the
     * others as ints.
     */
    static final int VOLUME = 1987013741, DECIBELS = 1987013732, MUTE = 1836414053, THRU = 1953002101, SOURCE = 1936945763;
    static final int DEFAULT_INPUT = 1682533920, DEFAULT_OUTPUT = 1682929012, SYSTEM_OUTPUT = 1934587252;
    static AudioDevice builtIn, usbIn, speakersA, speakersB, sleeping, microphone;

    @BeforeClass public static void launch() throws Exception {
        Host.launch("AudioDevicesTest", null);
        AudioDevice[] devices = AudioHardware.getAudioDevices();
        // Indexes are positions in the hardware list, not in the pop-ups: the device pop-up shows
        // five titles, and sleeping at index 5 is not among them.
        builtIn = devices[0]; usbIn = devices[1]; speakersA = devices[3]; speakersB = devices[4]; sleeping = devices[5]; microphone = devices[6];
    }

    @Before public void builtInSelected() {
        Host.choose(Host.nib("audioDevicePopup"), "Built-in audio controller");
        // A second of loop lets every view tied to the shown device refill before the test begins.
        Host.run(1);
    }

    static NSPopUpButton popup(String id) { return Host.nib(id); }

    /**
     * Channel 0 is the master and 1 upward are single channels, as the channel-strip test shows;
     * widening to double lets one assertEquals form serve float and int properties.
     */
    static double get(AudioDevice d, boolean input, int channel, int property) throws Exception {
        CAMemoryObject value = new CAMemoryObject(4, false);
        if (input) d.getInputProperty(channel, property, value); else d.getOutputProperty(channel, property, value);
        return property == VOLUME || property == DECIBELS ? value.getFloatAt(0) : (double) value.getIntAt(0);
    }

    static void set(AudioDevice d, boolean input, int channel, int property, float v) throws Exception {
        CAMemoryObject value = new CAMemoryObject(4, false);
        if (property == VOLUME || property == DECIBELS) value.setFloatAt(0, v); else value.setIntAt(0, (int) v);
        if (input) d.setInputProperty(null, channel, property, value); else d.setOutputProperty(null, channel, property, value);
    }

    /**
     * Sets a default device as another program would, without touching any pop-up, so the test can
     * see whether the pop-ups follow.
     */
    static void setDefault(int property, AudioDevice d) throws Exception {
        CAMemoryObject id = new CAMemoryObject(4, false);
        id.setIntAt(0, com.apple.audio.CAObject.ID(d));
        AudioHardware.setProperty(property, id);
    }

    static String titles(NSPopUpButton p) {
        StringBuilder s = new StringBuilder();
        // Joins the item titles with '|': items A and B give "A|B", and an empty pop-up gives an
        // empty string.
        for (int i = 0; i < p.numberOfItems(); i++) s.append(i == 0 ? "" : "|").append(p.itemAtIndex(i).title());
        return s.toString();
    }

    @Test public void devicePopupListsAliveDevicesOnceEach() {
        // The second device named Speakers is listed with a trailing space so the titles differ;
        // the input pop-up leaves out both Speakers and the output pop-up leaves out the
        // microphone.
        assertEquals("Built-in audio controller|USB Audio Interface|Speakers|Speakers |USB Microphone", titles(popup("audioDevicePopup")));
        assertEquals(0, popup("audioDevicePopup").indexOfSelectedItem());
        assertEquals("Built-in audio controller|USB Audio Interface|USB Microphone", titles(popup("defaultInputPopup")));
        assertEquals("Built-in audio controller|USB Audio Interface|Speakers|Speakers ", titles(popup("systemOutputPopup")));
    }

    @Test public void defaultDevicesFollowThePopupsAndOutsideChanges() throws Exception {
        Host.choose(popup("defaultOutputPopup"), "Speakers ");
        assertSame(speakersB, AudioHardware.getDefaultOutputDevice());
        Host.choose(popup("systemOutputPopup"), "Speakers");
        assertSame(speakersA, AudioHardware.getSystemOutputDevice());
        Host.choose(popup("defaultInputPopup"), "USB Audio Interface");
        assertSame(usbIn, AudioHardware.getDefaultInputDevice());

        // From here the defaults change outside the program; two seconds of loop let the change
        // notice reach the pop-up.
        setDefault(DEFAULT_INPUT, builtIn);
        Host.run(2);
        assertEquals("Built-in audio controller", popup("defaultInputPopup").titleOfSelectedItem());
        setDefault(SYSTEM_OUTPUT, sleeping);
        Host.run(2);
        // The sleeping device has no item, so a placeholder stands for it until a listed device is
        // chosen; 0.7 seconds later the placeholder is gone.
        assertEquals("Unknown device", popup("systemOutputPopup").titleOfSelectedItem());
        Host.choose(popup("systemOutputPopup"), "Built-in audio controller");
        assertSame(builtIn, AudioHardware.getSystemOutputDevice());
        Host.run(0.7);
        assertNull(popup("systemOutputPopup").itemWithTitle("Unknown device"));
    }

    @Test public void choosingAFormatChangesTheDeviceAndComesBack() throws Exception {
        NSPopUpButton formats = popup("outputFormatPopup");
        NSTableView table = Host.nib("outputPropertyTable");
        assertEquals("2Ch-44100.0 Hz-16bit|2Ch-48000.0 Hz-16bit", titles(formats));
        assertEquals("16-bit Linear PCM", table.displayedValue(1, 0));
        assertEquals(44100.0, table.displayedValue(1, 2));
        AudioStream stream = builtIn.getOutputStreams()[0];
        // The physical format changes during the click itself, so the stream is checked before the
        // loop runs; the pop-up and table catch up after it.
        Host.choose(formats, "2Ch-48000.0 Hz-16bit");
        assertEquals(48000.0, IODeviceProperties.getPhysicalDescriptionFromStream(stream).getSampleRate(), 0);
        Host.run(0.3);
        assertEquals(1, formats.indexOfSelectedItem());
        assertEquals(48000.0, table.displayedValue(1, 2));

        AudioStreamDescription first = new AudioStreamDescription();
        // 80 bytes hold the two supported formats the pop-up lists, 40 bytes each; the first 40
        // are copied out to set the 44100 Hz format back from outside.
        CAMemoryObject all = new CAMemoryObject(80, false);
        stream.getProperty(0, AStream.kAudioStreamPropertySupportedPhysicalFormats, all);
        CAMemoryObject.copyFromTo(all, 0, first, 0, 40);
        stream.setProperty(null, 0, AStream.kAudioStreamPropertyPhysicalFormat, first);
        Host.run(0.3);
        assertEquals(0, formats.indexOfSelectedItem());

        Host.choose(popup("audioDevicePopup"), "USB Audio Interface");
        Host.run(0.3);
        // A compressed format shows no bit depth in its title, and row 0 of the table then names
        // the codec.
        assertEquals("2Ch-48000.0 Hz-24bit|2Ch-48000.0 Hz- MPEG-4 AAC", titles(formats));
        Host.choose(formats, "2Ch-48000.0 Hz- MPEG-4 AAC");
        Host.run(0.3);
        assertEquals("MPEG-4 AAC", table.displayedValue(1, 0));
    }

    @Test public void masterVolumeMuteAndPlayThrough() throws Exception {
        NSSlider slider = Host.nib("outputVolumeSlider");
        NSTextField db = Host.nib("outputDBField");
        // The asserted pairs fit a straight line from -64 dB at 0 to 0 dB at 1: 0.75 gives -64 ×
        // 0.25 = -16, 0.25 gives -48 and 0.5 gives -32.
        assertEquals(0.75f, slider.floatValue(), 1e-6);
        assertEquals(-16f, db.floatValue(), 1e-4);
        slider.setFloatValue(0.25f);
        slider.performClick(null);
        assertEquals(0.25f, get(builtIn, false, 0, VOLUME), 1e-6);
        assertEquals(-48f, db.floatValue(), 1e-4);

        // -48.05 is 0.05 dB from the current -48, so neither the field nor the device moves.
        db.setStringValue("-48.05");
        db.performClick(null);
        assertEquals("within 0.1 dB nothing changes", -48f, db.floatValue(), 1e-4);
        assertEquals(0.25f, get(builtIn, false, 0, VOLUME), 1e-6);
        // 6 dB is above the 0 dB maximum and -100 below the -64 dB minimum; each is clamped before
        // it is written.
        db.setStringValue("6");
        db.performClick(null);
        assertEquals("clamped to the maximum", 0f, get(builtIn, false, 0, DECIBELS), 1e-4);
        assertEquals(1f, slider.floatValue(), 1e-6);
        db.setStringValue("-100");
        db.performClick(null);
        assertEquals("clamped to the minimum", -64f, get(builtIn, false, 0, DECIBELS), 1e-4);

        NSButton mute = Host.nib("outputMuteButton"), thru = Host.nib("playThruButton");
        mute.performClick(null);
        assertEquals(1f, get(builtIn, false, 0, MUTE), 0);
        set(builtIn, false, 0, MUTE, 0);
        assertEquals(NSCell.OffState, mute.state());
        thru.performClick(null);
        assertEquals(1f, get(builtIn, true, 0, THRU), 0);
        set(builtIn, true, 0, THRU, 0);
        assertEquals(NSCell.OffState, thru.state());
        set(builtIn, false, 0, VOLUME, 0.5f);
        assertEquals(-32f, db.floatValue(), 1e-4);
        assertEquals(0.5f, slider.floatValue(), 1e-6);

        // After the switch the master volume, dB field and mute turn off, and the input box swaps
        // in its disabled view.
        Host.choose(popup("audioDevicePopup"), "Speakers");
        Host.run(0.3);
        assertFalse(slider.isEnabled());
        assertFalse(db.isEnabled());
        assertEquals("n/a", db.stringValue());
        assertFalse(mute.isEnabled());
        assertTrue("Speakers have no input", ((NSBox) Host.nib("inputBox")).contentView() == Host.nib("disabledInputView"));
    }

    @Test public void channelStripsSetAndFollowEachChannel() throws Exception {
        ChannelView output = (ChannelView) ((NSScrollView) Host.nib("outputChannelView")).documentView();
        InputChannelView input = (InputChannelView) ((NSScrollView) Host.nib("inputChannelView")).documentView();
        // Each strip row is one channel of the built-in device, row 0 being channel 1 and row 1
        // channel 2, which is why slider row 1 writes channel 2.
        assertEquals(2, output.sliderMatrix.numberOfRows());
        assertEquals(2, input.playThruMatrix.numberOfRows());

        NSCell slider2 = output.sliderMatrix.cellAtLocation(1, 0);
        slider2.setFloatValue(0.5f);
        slider2.performClick(null);
        assertEquals(0.5f, get(builtIn, false, 2, VOLUME), 1e-6);
        // fieldMatrix column 0 holds dB and column 1 the 0 to 1 scalar; -16 dB in row 0 gives 0.75
        // on channel 1.
        assertEquals(-32f, output.fieldMatrix.cellAtLocation(1, 0).floatValue(), 1e-4);
        assertEquals("channel 1 keeps its value", 1f, get(builtIn, false, 1, VOLUME), 1e-6);

        NSCell db1 = output.fieldMatrix.cellAtLocation(0, 0);
        db1.setStringValue("-16");
        db1.performClick(null);
        assertEquals(0.75f, get(builtIn, false, 1, VOLUME), 1e-6);
        NSCell scalar1 = output.fieldMatrix.cellAtLocation(0, 1);
        scalar1.setStringValue("0.755");
        scalar1.performClick(null);
        // 0.755 lies 0.005 from 0.75, inside the 0.01 band, so no write happens; 1.3 is above 1
        // and clamped to it.
        assertEquals("a 0.01 dead band", 0.75f, get(builtIn, false, 1, VOLUME), 1e-6);
        scalar1.setStringValue("1.3");
        scalar1.performClick(null);
        assertEquals(1f, get(builtIn, false, 1, VOLUME), 1e-6);

        output.muteMatrix.cellAtLocation(0, 0).performClick(null);
        assertEquals(1f, get(builtIn, false, 1, MUTE), 0);
        input.playThruMatrix.cellAtLocation(1, 0).performClick(null);
        assertEquals(1f, get(builtIn, true, 2, THRU), 0);

        set(builtIn, false, 2, MUTE, 1);
        assertEquals(NSCell.OnState, output.muteMatrix.cellAtLocation(1, 0).state());
        set(builtIn, false, 1, MUTE, 0);
        assertEquals(NSCell.OffState, output.muteMatrix.cellAtLocation(0, 0).state());
        assertEquals("only that row changed", NSCell.OnState, output.muteMatrix.cellAtLocation(1, 0).state());
        set(builtIn, false, 2, DECIBELS, -8);
        assertEquals(-8f, output.fieldMatrix.cellAtLocation(1, 0).floatValue(), 1e-4);
        assertEquals(1f, output.sliderMatrix.cellAtLocation(0, 0).floatValue(), 1e-6);
    }

    @Test public void inputSourcePopupSetsTheCurrentSource() throws Exception {
        NSPopUpButton sources = popup("inputSourcePopup");
        assertEquals("Internal microphone|Line in", titles(sources));
        Host.choose(sources, "Line in");
        // The source is stored as a four-character code, so the expected value is built from the
        // same text with toOSType.
        assertEquals(com.apple.audio.util.CAUtils.toOSType("line"), get(builtIn, true, 0, SOURCE), 0);
        Host.choose(popup("audioDevicePopup"), "USB Audio Interface");
        Host.run(0.3);
        assertEquals("none", titles(sources));
        assertFalse(sources.isEnabled());

        Host.choose(popup("audioDevicePopup"), "USB Microphone");
        Host.run(0.3);
        assertEquals("Front|Rear", titles(sources));
        CAMemoryObject rear = new CAMemoryObject(4, false);
        rear.setIntAt(0, com.apple.audio.util.CAUtils.toOSType("rear"));
        // The microphone is changed from outside with no loop run, so the pop-up updates during
        // the call.
        microphone.setInputProperty(null, 0, SOURCE, rear);
        assertEquals("outside changes followed on this device too", "Rear", sources.titleOfSelectedItem());
    }
}
