// Stand-in for the CoreAudio Java API's MIDIDeviceDBPropertyList: a model's properties in the database.
package com.apple.audio.jdirect;

import com.apple.audio.CAException;
import java.util.List;

public class MIDIDeviceDBPropertyList {
    private final List<MIDIDeviceDBProperty> properties;

    MIDIDeviceDBPropertyList(List<MIDIDeviceDBProperty> properties) { this.properties = properties; }

    public int getNumberProperties() { return properties.size(); }

    public MIDIDeviceDBProperty getNthProperty(int index) throws CAException {
        if (index < 0 || index >= properties.size()) throw new CAException("no property " + index);
        return properties.get(index);
    }
}
