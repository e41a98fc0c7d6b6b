// Stand-in for the CoreAudio Java API's MIDIDeviceDB: reads the MIDI device database files.
package com.apple.audio.jdirect;

import com.apple.audio.CAException;
import com.apple.audio.util.CAFString;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSPropertyListSerialization;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The database is the .plist files of the folder named by the system property midi.devices (else
 * /Library/Audio/MIDI Devices/), each {manufacturer, models: [{model, properties}]}.
 */
public class MIDIDeviceDB {

    /** manufacturer -> model -> properties */
    private static Map<String, Map<String, NSDictionary>> database() throws CAException {
        File folder = new File(System.getProperty("midi.devices", "/Library/Audio/MIDI Devices/"));
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".plist"));
        if (files == null || files.length == 0) throw new CAException("no MIDI device database in " + folder);
        Map<String, Map<String, NSDictionary>> database = new TreeMap<>();
        for (File file : files) {
            try {
                NSDictionary d = (NSDictionary) NSPropertyListSerialization.propertyListFromString(Files.readString(file.toPath()));
                Map<String, NSDictionary> models = database.computeIfAbsent((String) d.objectForKey("manufacturer"), k -> new TreeMap<>());
                NSArray list = (NSArray) d.objectForKey("models");
                for (int i = 0; i < list.count(); i++) {
                    NSDictionary model = (NSDictionary) list.objectAtIndex(i);
                    models.put((String) model.objectForKey("model"), (NSDictionary) model.objectForKey("properties"));
                }
            } catch (IOException | RuntimeException e) {
                throw new CAException("cannot read the MIDI device database file " + file);
            }
        }
        return database;
    }

    public static MIDIDeviceDBStringList GetManufacturers() throws CAException {
        return new MIDIDeviceDBStringList(new ArrayList<>(database().keySet()));
    }

    public static MIDIDeviceDBStringList GetModels(CAFString manufacturer) throws CAException {
        Map<String, NSDictionary> models = database().get(manufacturer.asString());
        if (models == null) throw new CAException("no manufacturer " + manufacturer);
        return new MIDIDeviceDBStringList(new ArrayList<>(models.keySet()));
    }

    public static MIDIDeviceDBPropertyList GetManufModelProperties(CAFString manufacturer, CAFString model) throws CAException {
        Map<String, NSDictionary> models = database().get(manufacturer.asString());
        NSDictionary properties = models == null ? null : models.get(model.asString());
        if (properties == null) throw new CAException("no model " + model + " of " + manufacturer);
        List<MIDIDeviceDBProperty> list = new ArrayList<>();
        for (Map.Entry<Object, Object> e : properties.asMap().entrySet()) list.add(new MIDIDeviceDBProperty((String) e.getKey(), e.getValue()));
        return new MIDIDeviceDBPropertyList(list);
    }
}
