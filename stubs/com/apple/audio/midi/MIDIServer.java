// Stand-in for the MIDI server behind the CoreAudio Java API: driver devices, the current setup and its configuration files, clients.
package com.apple.audio.midi;

import com.apple.audio.CAException;
import com.apple.audio.util.CAFData;
import com.apple.audio.util.CAFString;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Driver devices come from the file named by the system property midi.drivers. The current setup is
 * saved to its configuration file on every change, and the clients are told of the change.
 */
public final class MIDIServer {
    static final List<MIDIClient> clients = new ArrayList<>();
    private static MIDISetup current;
    private static boolean loading;

    private MIDIServer() { }

    /** Where configurations live: one <name>.mcfg file each, and the name of the current one. */
    public static Path configurationFolder() { return Path.of(System.getProperty("user.home"), "Library", "Audio", "MIDI Configurations"); }
    public static Path configurationFile(CAFString name) { return configurationFolder().resolve(name.asString() + ".mcfg"); }
    private static Path currentMarker() { return configurationFolder().resolve("current"); }

    static synchronized MIDISetup current() throws CAException {
        if (current == null) {
            loading = true;
            try {
                Path marker = currentMarker();
                MIDISetup setup = null;
                if (Files.exists(marker)) {
                    Path file = configurationFile(new CAFString(Files.readString(marker).trim()));
                    if (Files.exists(file)) setup = readConfiguration(file);
                }
                current = setup != null ? setup : drivers();
                reconcile(current);
            } catch (IOException e) {
                throw new CAException("cannot read the current MIDI configuration");
            } finally {
                loading = false;
            }
            save();
        }
        return current;
    }

    /** A setup of the drivers' devices alone, online. */
    public static MIDISetup drivers() throws CAException {
        String file = System.getProperty("midi.drivers");
        MIDISetup setup = file == null ? new MIDISetup() : readConfiguration(Path.of(file));
        for (MIDIDevice device : setup.devices) device.properties.put(MIDIConstants.kMIDIPropertyOffline.asString(), 0);
        setup.properties.clear();
        return setup;
    }

    static void reconcile(MIDISetup setup) throws CAException {
        MIDISetup drivers = drivers();
        List<Integer> driverIDs = new ArrayList<>();
        for (MIDIDevice driverDevice : drivers.devices) {
            int id = driverDevice.getProperty(MIDIConstants.kMIDIPropertyUniqueID);
            driverIDs.add(id);
            if (find(setup, id) == null) setup.devices.add(driverDevice);
        }
        for (MIDIDevice device : setup.devices) {
            int offline = driverIDs.contains(device.getProperty(MIDIConstants.kMIDIPropertyUniqueID)) ? 0 : 1;
            Object was = device.properties.put(MIDIConstants.kMIDIPropertyOffline.asString(), offline);
            if (was == null || (Integer) was != offline) changed(4);
        }
    }

    private static MIDIDevice find(MIDISetup setup, int uniqueID) throws CAException {
        for (MIDIDevice device : setup.devices) if (device.getProperty(MIDIConstants.kMIDIPropertyUniqueID) == uniqueID) return device;
        return null;
    }

    static int newUniqueID() throws CAException {
        int id = 0x10000;
        for (MIDIDevice d : current().externals) id = Math.max(id, d.getProperty(MIDIConstants.kMIDIPropertyUniqueID) + 1);
        for (MIDIDevice d : current().devices) id = Math.max(id, d.getProperty(MIDIConstants.kMIDIPropertyUniqueID) + 1);
        return id;
    }

    static void install(MIDISetup setup) throws CAException {
        current = setup;
        reconcile(setup);
        changed(1);
    }

    /** Saves the current setup and tells every client. */
    static void changed(int messageID) {
        if (loading || current == null) return;
        save();
        for (MIDIClient client : clients) client.post(messageID);
    }

    /** The current setup goes to the file of the configuration it is named after, which becomes the current one. */
    private static void save() {
        Object name = current.properties.get(MIDIConstants.kMIDIPropertyName.asString());
        if (!(name instanceof String)) return;
        try {
            writeConfiguration(current, configurationFile(new CAFString((String) name)));
            Files.writeString(currentMarker(), (String) name);
        } catch (IOException e) {
            throw new IllegalStateException("cannot save the MIDI setup", e);
        }
    }

    public static MIDISetup readConfiguration(Path file) throws CAException {
        try {
            return new MIDISetup(new CAFData(Files.readAllBytes(file)));
        } catch (IOException e) {
            throw new CAException("cannot read " + file);
        }
    }

    public static void writeConfiguration(MIDISetup setup, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        CAFData data = setup.toData();
        Files.write(file, data.toArray(0, data.length()));
    }

    /** Names a setup without telling anyone; the current one is saved under its new name. */
    public static void name(MIDISetup setup, CAFString name) {
        setup.properties.put(MIDIConstants.kMIDIPropertyName.asString(), name.asString());
        if (setup == current) save();
    }
}
