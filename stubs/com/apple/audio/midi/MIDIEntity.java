// Stand-in for the CoreAudio Java API's MIDIEntity: a group of sources and destinations of a device.
package com.apple.audio.midi;

import java.util.ArrayList;
import java.util.List;

public class MIDIEntity extends MIDIObject {
    final List<MIDIEndpoint> sources = new ArrayList<>(), destinations = new ArrayList<>();

    public int getNumberOfSources() { return sources.size(); }
    public MIDIEndpoint getSource(int index) { return sources.get(index); }
    public int getNumberOfDestinations() { return destinations.size(); }
    public MIDIEndpoint getDestination(int index) { return destinations.get(index); }
}
