// Stand-in for the CoreAudio Java API's AudioValueRange: two doubles, minimum and maximum.
package com.apple.audio.util;

public class AudioValueRange extends CAMemoryObject {
    public AudioValueRange(double minimum, double maximum) {
        super(16, true);
        setDoubleAt(0, minimum);
        setDoubleAt(8, maximum);
    }

    public double getMinimum() { return getDoubleAt(0); }
    public double getMaximum() { return getDoubleAt(8); }
}
