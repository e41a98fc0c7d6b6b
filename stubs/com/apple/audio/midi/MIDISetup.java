// Stand-in for the CoreAudio Java API's MIDISetup: the devices and external devices of the MIDI server, kept in a property-list form.
package com.apple.audio.midi;

import com.apple.audio.CAException;
import com.apple.audio.util.CAFData;
import com.apple.audio.util.CAFString;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSPropertyListSerialization;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MIDISetup extends MIDIObject {
    final List<MIDIDevice> devices = new ArrayList<>(), externals = new ArrayList<>();

    MIDISetup() { }

    /** Reads what toData wrote. */
    public MIDISetup(CAFData data) throws CAException {
        Object plist = NSPropertyListSerialization.propertyListFromString(new String(data.toArray(0, data.length()), StandardCharsets.UTF_8));
        if (!(plist instanceof NSDictionary)) throw new CAException("not a MIDI setup");
        NSDictionary d = (NSDictionary) plist;
        read(this, d);
        for (Object o : list(d, "devices")) devices.add(device((NSDictionary) o, this));
        for (Object o : list(d, "external")) externals.add(device((NSDictionary) o, this));
    }

    private static List<Object> list(NSDictionary d, String key) {
        List<Object> list = new ArrayList<>();
        NSArray array = (NSArray) d.objectForKey(key);
        for (int i = 0; array != null && i < array.count(); i++) list.add(array.objectAtIndex(i));
        return list;
    }

    private static void read(MIDIObject o, NSDictionary d) {
        NSDictionary properties = (NSDictionary) d.objectForKey("properties");
        if (properties != null) for (Map.Entry<Object, Object> e : properties.asMap().entrySet()) o.properties.put((String) e.getKey(), e.getValue());
    }

    private static MIDIDevice device(NSDictionary d, MIDIObject parent) {
        MIDIDevice device = new MIDIDevice();
        read(device, d);
        for (Object e : list(d, "entities")) {
            MIDIEntity entity = new MIDIEntity();
            entity.parent = device;
            read(entity, (NSDictionary) e);
            entity.properties.putIfAbsent(MIDIConstants.kMIDIPropertyIsEmbeddedEntity.asString(), 0);
            for (Object s : list((NSDictionary) e, "sources")) entity.sources.add(endpoint((NSDictionary) s, entity));
            for (Object s : list((NSDictionary) e, "destinations")) entity.destinations.add(endpoint((NSDictionary) s, entity));
            device.entities.add(entity);
        }
        return device;
    }

    private static MIDIEndpoint endpoint(NSDictionary d, MIDIEntity entity) {
        MIDIEndpoint endpoint = new MIDIEndpoint();
        endpoint.parent = entity;
        read(endpoint, d);
        return endpoint;
    }

    public CAFData toData() {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("properties", properties);
        d.put("devices", plist(devices));
        d.put("external", plist(externals));
        return new CAFData(NSPropertyListSerialization.stringFromPropertyList(d).getBytes(StandardCharsets.UTF_8));
    }

    private static List<Object> plist(List<MIDIDevice> devices) {
        List<Object> list = new ArrayList<>();
        for (MIDIDevice device : devices) {
            List<Object> entities = new ArrayList<>();
            for (MIDIEntity entity : device.entities) {
                List<Object> sources = new ArrayList<>(), destinations = new ArrayList<>();
                for (MIDIEndpoint e : entity.sources) sources.add(Map.of("properties", e.properties));
                for (MIDIEndpoint e : entity.destinations) destinations.add(Map.of("properties", e.properties));
                entities.add(Map.of("properties", entity.properties, "sources", sources, "destinations", destinations));
            }
            list.add(Map.of("properties", device.properties, "entities", entities));
        }
        return list;
    }

    /** Makes this the current setup of the MIDI server. */
    public void install() throws CAException { MIDIServer.install(this); }

    public static MIDISetup getCurrent() throws CAException { return MIDIServer.current(); }

    /** A new external device with a unique ID, not yet in the setup. */
    public static MIDIDevice createExternalDevice(CAFString name, CAFString manufacturer, CAFString model) throws CAException {
        MIDIDevice device = new MIDIDevice();
        device.properties.put(MIDIConstants.kMIDIPropertyName.asString(), name.asString());
        device.properties.put(MIDIConstants.kMIDIPropertyManufacturer.asString(), manufacturer.asString());
        device.properties.put(MIDIConstants.kMIDIPropertyModel.asString(), model.asString());
        device.properties.put(MIDIConstants.kMIDIPropertyUniqueID.asString(), MIDIServer.newUniqueID());
        return device;
    }

    public static void addExternalDevice(MIDIDevice device) throws CAException {
        MIDIServer.current().externals.add(device);
        MIDIServer.changed(2);
    }

    public static void removeExternalDevice(MIDIDevice device) throws CAException {
        if (!MIDIServer.current().externals.remove(device)) throw new CAException("not an external device of the setup");
        MIDIServer.changed(1);
    }

    public static void removeDevice(MIDIDevice device) throws CAException {
        if (!MIDIServer.current().devices.remove(device)) throw new CAException("not a device of the setup");
        MIDIServer.changed(1);
    }

    /** Re-reads the drivers: their devices come online or are added; a device no driver lists goes offline. */
    public static void RestartMIDISystem() throws CAException {
        MIDIServer.reconcile(MIDIServer.current());
        MIDIServer.changed(1);
    }
}
