// Stand-in for the CoreAudio Java API's MIDIDevice: a driver's or an external device of the current setup.
package com.apple.audio.midi;

import com.apple.audio.CAException;
import java.util.ArrayList;
import java.util.List;

public class MIDIDevice extends MIDIObject {
    final List<MIDIEntity> entities = new ArrayList<>();

    public int getNumberOfEntities() { return entities.size(); }
    public MIDIEntity getEntity(int index) { return entities.get(index); }

    public static int getNumberOfDevices() throws CAException { return MIDIServer.current().devices.size(); }
    public static MIDIDevice getDevice(int index) throws CAException { return MIDIServer.current().devices.get(index); }
    public static int getNumberOfExternalDevices() throws CAException { return MIDIServer.current().externals.size(); }
    public static MIDIDevice getExternalDevice(int index) throws CAException { return MIDIServer.current().externals.get(index); }
}
