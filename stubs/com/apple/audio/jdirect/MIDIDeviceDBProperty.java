// Stand-in for the CoreAudio Java API's MIDIDeviceDBProperty: one named property of a database model, a string or a number.
package com.apple.audio.jdirect;

import com.apple.audio.CAException;
import com.apple.audio.util.CAFString;

public class MIDIDeviceDBProperty {
    private final CAFString name;
    private final Object value;

    MIDIDeviceDBProperty(String name, Object value) { this.name = new CAFString(name); this.value = value; }

    public CAFString getPropertyName() { return name; }
    public boolean IsStringProperty() { return value instanceof String; }
    public boolean IsNumberProperty() { return value instanceof Number; }

    public CAFString getStringProperty() throws CAException {
        if (!IsStringProperty()) throw new CAException(name + " is not a string");
        return new CAFString((String) value);
    }

    public int getNumberProperty() throws CAException {
        if (!IsNumberProperty()) throw new CAException(name + " is not a number");
        return ((Number) value).intValue();
    }
}
