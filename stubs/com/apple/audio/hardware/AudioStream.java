// Stand-in for the CoreAudio Java API's AudioStream: a device stream with its supported and current physical formats.
package com.apple.audio.hardware;

import com.apple.audio.CAException;
import com.apple.audio.util.AudioStreamDescription;
import com.apple.audio.util.AudioTimeStamp;
import com.apple.audio.util.CAMemoryObject;
import java.util.ArrayList;
import java.util.List;

public class AudioStream extends AStream {
    private final boolean isOutput;
    private final AudioStreamDescription[] formats;
    private int current;
    private final List<Object[]> listeners = new ArrayList<>();   // { channel, property, listener }

    AudioStream(boolean isOutput, AudioStreamDescription[] formats, int current) {
        this.isOutput = isOutput;
        this.formats = formats;
        this.current = current;
    }

    public boolean isOutput() { return isOutput; }

    public int getPropertyInfoSize(int channel, int property) throws CAException {
        if (property == kAudioStreamPropertyPhysicalFormat) return 40;
        if (property == kAudioStreamPropertySupportedPhysicalFormats) return 40 * formats.length;
        throw new CAException("stream has no property " + property);
    }

    public boolean getPropertyInfoWritable(int channel, int property) throws CAException {
        getPropertyInfoSize(channel, property);
        return property == kAudioStreamPropertyPhysicalFormat;
    }

    public int getProperty(int channel, int property, CAMemoryObject data) throws CAException {
        int size = getPropertyInfoSize(channel, property);
        if (property == kAudioStreamPropertyPhysicalFormat) CAMemoryObject.copyFromTo(formats[current], 0, data, 0, 40);
        else for (int i = 0; i < formats.length; i++) CAMemoryObject.copyFromTo(formats[i], 0, data, 40 * i, 40);
        return size;
    }

    /** Only a supported format can become the physical format; the listeners hear of the change. */
    public void setProperty(AudioTimeStamp when, int channel, int property, CAMemoryObject data) throws CAException {
        // The when timestamp is ignored here. A supported format replaces the current one at once,
        // and listeners hear of it before this call returns.
        if (!getPropertyInfoWritable(channel, property)) throw new CAException("stream property " + property + " is read-only");
        byte[] wanted = new byte[40], supported = new byte[40];
        data.copyToArray(0, wanted, 0, 40);
        for (int i = 0; i < formats.length; i++) {
            formats[i].copyToArray(0, supported, 0, 40);
            if (java.util.Arrays.equals(wanted, supported)) {
                if (i == current) return;
                current = i;
                for (Object[] l : new ArrayList<>(listeners))
                    if ((Integer) l[1] == property) ((AStreamPropertyListener) l[2]).execute(this, channel, property);
                return;
            }
        }
        throw new CAException("format not supported");
    }

    public void addPropertyListener(int channel, int property, AStreamPropertyListener listener) throws CAException {
        listeners.add(new Object[] { channel, property, listener });
    }

    public void removePropertyListener(int channel, int property, AStreamPropertyListener listener) throws CAException {
        listeners.removeIf(l -> (Integer) l[1] == property && l[2] == listener);
    }
}
