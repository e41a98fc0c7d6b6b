// Stand-in for the CoreAudio Java API's MIDIConfig: configurations are the <name>.mcfg files of ~/Library/Audio/MIDI Configurations.
package com.apple.audio.jdirect;

import com.apple.audio.CAException;
import com.apple.audio.midi.MIDIConstants;
import com.apple.audio.midi.MIDIServer;
import com.apple.audio.midi.MIDISetup;
import com.apple.audio.util.CAFString;
import java.io.IOException;
import java.nio.file.Files;

public class MIDIConfig {

    public static boolean Exists(CAFString name) { return Files.exists(MIDIServer.configurationFile(name)); }

    /** On the first run, the current setup becomes the configuration of this name. */
    public static void CheckVirginState(CAFString name) throws CAException {
        MIDISetup current = MIDISetup.getCurrent();
        try {
            current.getStringProperty(MIDIConstants.kMIDIPropertyName);
        } catch (CAException unnamed) {
            MIDIServer.name(current, name);
        }
    }

    /** A setup of the driver devices and no external devices, made current. */
    public static void NewConfig(CAFString name) throws CAException {
        MIDISetup setup = MIDIServer.drivers();
        MIDIServer.name(setup, name);
        setup.install();
    }

    public static void Duplicate(CAFString from, CAFString to) throws CAException {
        if (Exists(to)) throw new CAException("configuration " + to + " exists");
        MIDISetup setup = MIDIServer.readConfiguration(MIDIServer.configurationFile(from));
        MIDIServer.name(setup, to);
        write(setup, to);
    }

    public static void Rename(CAFString from, CAFString to) throws CAException {
        if (Exists(to)) throw new CAException("configuration " + to + " exists");
        MIDISetup current = MIDISetup.getCurrent();
        if (from.equals(current.getStringProperty(MIDIConstants.kMIDIPropertyName))) {
            MIDIServer.name(current, to);
        } else {
            MIDISetup setup = MIDIServer.readConfiguration(MIDIServer.configurationFile(from));
            MIDIServer.name(setup, to);
            write(setup, to);
        }
        Delete(from);
    }

    public static void Delete(CAFString name) throws CAException {
        try {
            if (!Files.deleteIfExists(MIDIServer.configurationFile(name))) throw new CAException("no configuration " + name);
        } catch (IOException e) {
            throw new CAException("cannot delete " + name);
        }
    }

    public static void Install(CAFString name) throws CAException {
        MIDIServer.readConfiguration(MIDIServer.configurationFile(name)).install();
    }

    private static void write(MIDISetup setup, CAFString name) throws CAException {
        try {
            MIDIServer.writeConfiguration(setup, MIDIServer.configurationFile(name));
        } catch (IOException e) {
            throw new CAException("cannot write " + name);
        }
    }
}
