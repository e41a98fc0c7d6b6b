// Stand-in for the CoreAudio Java API's MIDIDeviceDBStringList: manufacturer or model names.
package com.apple.audio.jdirect;

import com.apple.audio.util.CAFString;
import java.util.List;

public class MIDIDeviceDBStringList {
    private final List<String> strings;

    MIDIDeviceDBStringList(List<String> strings) { this.strings = strings; }

    public int getNumberStrings() { return strings.size(); }
    public CAFString getNthString(int index) { return new CAFString(strings.get(index)); }
}
