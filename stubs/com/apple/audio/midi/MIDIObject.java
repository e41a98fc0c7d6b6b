// Stand-in for the CoreAudio Java API's MIDIObject: typed properties (integer, string, data); entities and endpoints fall back to their parent's.
package com.apple.audio.midi;

import com.apple.audio.CAException;
import com.apple.audio.util.CAFData;
import com.apple.audio.util.CAFString;
import java.util.LinkedHashMap;
import java.util.Map;

public class MIDIObject {
    final Map<String, Object> properties = new LinkedHashMap<>();   // Integer, String or byte[]
    MIDIObject parent;

    private Object value(CAFString name, Class<?> type) throws CAException {
        Object value = properties.get(name.asString());
        if (value == null && parent != null && !name.equals(MIDIConstants.kMIDIPropertyUniqueID)) return parent.value(name, type);
        if (!type.isInstance(value)) throw new CAException(value == null ? "property " + name + " is not set" : "property " + name + " has another type");
        return value;
    }

    public int getProperty(CAFString name) throws CAException { return (Integer) value(name, Integer.class); }
    public CAFString getStringProperty(CAFString name) throws CAException { return new CAFString((String) value(name, String.class)); }
    public CAFData getDataProperty(CAFString name) throws CAException { return new CAFData((byte[]) value(name, byte[].class)); }

    public void setIntegerProperty(CAFString name, int value) throws CAException { set(name, value); }
    public void setStringProperty(CAFString name, CAFString value) throws CAException { set(name, value.asString()); }
    public void setDataProperty(CAFString name, CAFData value) throws CAException { set(name, value.toArray(0, value.length())); }

    private void set(CAFString name, Object value) {
        properties.put(name.asString(), value);
        MIDIServer.changed(4);
    }
}
