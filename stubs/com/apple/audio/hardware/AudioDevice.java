// Stand-in for the CoreAudio Java API's AudioDevice: a device read from the stand-in's data file, keeping written values and telling listeners.
package com.apple.audio.hardware;

import com.apple.audio.CAException;
import com.apple.audio.CAObject;
import com.apple.audio.util.AudioTimeStamp;
import com.apple.audio.util.CAFString;
import com.apple.audio.util.CAMemoryObject;
import com.apple.audio.util.CAUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AudioDevice extends CAObject {
    static final int UID = 0x75696420, ALIVE = 0x6c69766e, VOLUME_SCALAR = 0x766f6c6d, VOLUME_DB = 0x766f6c64,
        DB_RANGE = 0x76646223, SCALAR_TO_DB = 0x76326462, DB_TO_SCALAR = 0x64623276, MUTE = 0x6d757465,
        PLAY_THRU = 0x74687275, DATA_SOURCES = 0x73736323, DATA_SOURCE = 0x73737263, DATA_SOURCE_NAME = 0x7373636e;

    /** The controls of one channel of one direction; null members are controls the channel lacks. */
    static final class Channel {
        Float scalar, minDB, maxDB;
        Integer mute, playThru;
    }

    private final String name, uid;
    private final boolean alive;
    final AudioStream[] inputStreams, outputStreams;
    private final List<Channel> inputChannels, outputChannels;
    private final Map<Integer, String> sourceNames;   // ID -> name, input side
    private Integer currentSource;
    private final List<Object[]> listeners = new ArrayList<>();   // { isInput, channel, property, listener }

    AudioDevice(String name, String uid, boolean alive, AudioStream[] inputStreams, AudioStream[] outputStreams,
                List<Channel> inputChannels, List<Channel> outputChannels, Map<Integer, String> sourceNames, Integer currentSource) {
        this.name = name;
        this.uid = uid;
        this.alive = alive;
        this.inputStreams = inputStreams;
        this.outputStreams = outputStreams;
        this.inputChannels = inputChannels;
        this.outputChannels = outputChannels;
        this.sourceNames = sourceNames;
        this.currentSource = currentSource;
    }

    public String getName() throws CAException { return name; }
    public AudioStream[] getInputStreams() throws CAException { return inputStreams.clone(); }
    public AudioStream[] getOutputStreams() throws CAException { return outputStreams.clone(); }

    public CAFString getInputCAFStringProperty(int channel, int property) throws CAException { return stringProperty(property); }
    public CAFString getOutputCAFStringProperty(int channel, int property) throws CAException { return stringProperty(property); }

    private CAFString stringProperty(int property) throws CAException {
        if (property != UID) throw refused(property);
        return new CAFString(uid);
    }

    public int getInputPropertyInfoSize(int channel, int property) throws CAException { return size(true, channel, property); }
    public int getOutputPropertyInfoSize(int channel, int property) throws CAException { return size(false, channel, property); }
    public int getInputProperty(int channel, int property, CAMemoryObject data) throws CAException { return get(true, channel, property, data); }
    public int getOutputProperty(int channel, int property, CAMemoryObject data) throws CAException { return get(false, channel, property, data); }
    /**
     * Both set methods ignore the when timestamp, so a written value takes effect at once and
     * listeners are told before the call returns, whereas CoreAudio can schedule a device property
     * change for the given time.
     */
    public void setInputProperty(AudioTimeStamp when, int channel, int property, CAMemoryObject data) throws CAException { set(true, channel, property, data); }
    public void setOutputProperty(AudioTimeStamp when, int channel, int property, CAMemoryObject data) throws CAException { set(false, channel, property, data); }

    public void addInputPropertyListener(int channel, int property, ADevicePropertyListener listener) throws CAException {
        listeners.add(new Object[] { true, channel, property, listener });
    }
    public void addOutputPropertyListener(int channel, int property, ADevicePropertyListener listener) throws CAException {
        listeners.add(new Object[] { false, channel, property, listener });
    }
    public void removeInputPropertyListener(int channel, int property, ADevicePropertyListener listener) throws CAException {
        removeListener(true, channel, property, listener);
    }
    public void removeOutputPropertyListener(int channel, int property, ADevicePropertyListener listener) throws CAException {
        removeListener(false, channel, property, listener);
    }

    private void removeListener(boolean isInput, int channel, int property, ADevicePropertyListener listener) {
        for (Object[] l : listeners) {
            if (l[0].equals(isInput) && (Integer) l[1] == channel && (Integer) l[2] == property && l[3] == listener) {
                listeners.remove(l);
                return;
            }
        }
    }

    private CAException refused(int property) { return new CAException(name + " has no property '" + CAUtils.fromOSType(property) + "'"); }

    private Channel channel(boolean isInput, int channel) {
        List<Channel> channels = isInput ? inputChannels : outputChannels;
        return channel >= 0 && channel < channels.size() ? channels.get(channel) : null;
    }

    private int size(boolean isInput, int channel, int property) throws CAException {
        Channel c = channel(isInput, channel);
        switch (property) {
            case ALIVE: return 4;
            case VOLUME_SCALAR: case VOLUME_DB: case SCALAR_TO_DB: case DB_TO_SCALAR:
                if (c != null && c.scalar != null) return 4;
                break;
            case DB_RANGE:
                if (c != null && c.scalar != null) return 16;
                break;
            case MUTE:
                if (c != null && c.mute != null) return 4;
                break;
            case PLAY_THRU:
                if (isInput && c != null && c.playThru != null) return 4;
                break;
            case DATA_SOURCES:
                if (isInput && channel == 0 && !sourceNames.isEmpty()) return 4 * sourceNames.size();
                break;
            case DATA_SOURCE:
                if (isInput && channel == 0 && currentSource != null) return 4;
                break;
            case DATA_SOURCE_NAME:
                if (isInput && channel == 0 && !sourceNames.isEmpty()) return 16;
                break;
        }
        throw refused(property);
    }

    private int get(boolean isInput, int channel, int property, CAMemoryObject data) throws CAException {
        int size = size(isInput, channel, property);
        Channel c = channel(isInput, channel);
        switch (property) {
            case ALIVE: data.setIntAt(0, alive ? 1 : 0); break;
            case VOLUME_SCALAR: data.setFloatAt(0, c.scalar); break;
            // The stub maps the scalar linearly onto the decibel range: 0.5 between -60 and 0 dB
            // gives -60 + 0.5 × 60 = -30 dB. In CoreAudio, each device defines its own curve
            // between scalar and decibels.
            case VOLUME_DB: data.setFloatAt(0, c.minDB + c.scalar * (c.maxDB - c.minDB)); break;
            case SCALAR_TO_DB: data.setFloatAt(0, c.minDB + clamp(data.getFloatAt(0)) * (c.maxDB - c.minDB)); break;
            case DB_TO_SCALAR: data.setFloatAt(0, toScalar(c, data.getFloatAt(0))); break;
            case DB_RANGE:
                data.setDoubleAt(0, c.minDB);
                data.setDoubleAt(8, c.maxDB);
                break;
            case MUTE: data.setIntAt(0, c.mute); break;
            case PLAY_THRU: data.setIntAt(0, c.playThru); break;
            case DATA_SOURCES:
                int i = 0;
                for (int id : sourceNames.keySet()) data.setIntAt(4 * i++, id);
                break;
            case DATA_SOURCE: data.setIntAt(0, currentSource); break;
            case DATA_SOURCE_NAME:
                // the translation record: source buffer ID and size, name buffer ID and size
                CAMemoryObject source = (CAMemoryObject) CAObject.objectWithID(data.getIntAt(0));
                CAMemoryObject name = (CAMemoryObject) CAObject.objectWithID(data.getIntAt(8));
                String sourceName = source == null ? null : sourceNames.get(source.getIntAt(0));
                if (sourceName == null || name == null) throw new CAException("unknown data source");
                name.setCStringAt(0, sourceName);
                break;
        }
        return size;
    }

    private static float clamp(float scalar) { return Math.max(0, Math.min(1, scalar)); }
    private static float toScalar(Channel c, float decibels) { return c.maxDB > c.minDB ? clamp((decibels - c.minDB) / (c.maxDB - c.minDB)) : 0; }

    private void set(boolean isInput, int channel, int property, CAMemoryObject data) throws CAException {
        size(isInput, channel, property);
        Channel c = channel(isInput, channel);
        switch (property) {
            case VOLUME_SCALAR: c.scalar = clamp(data.getFloatAt(0)); break;
            case VOLUME_DB: c.scalar = toScalar(c, data.getFloatAt(0)); break;
            case MUTE: c.mute = data.getIntAt(0) != 0 ? 1 : 0; break;
            case PLAY_THRU: c.playThru = data.getIntAt(0) != 0 ? 1 : 0; break;
            case DATA_SOURCE:
                if (!sourceNames.containsKey(data.getIntAt(0))) throw new CAException("unknown data source");
                currentSource = data.getIntAt(0);
                break;
            default: throw new CAException("property '" + CAUtils.fromOSType(property) + "' is read-only");
        }
        tell(isInput, channel, property);
        if (property == VOLUME_SCALAR) tell(isInput, channel, VOLUME_DB);
        if (property == VOLUME_DB) tell(isInput, channel, VOLUME_SCALAR);
    }

    private void tell(boolean isInput, int channel, int property) {
        for (Object[] l : new ArrayList<>(listeners))
            if (l[0].equals(isInput) && (Integer) l[1] == channel && (Integer) l[2] == property)
                ((ADevicePropertyListener) l[3]).execute(this, channel, isInput, property);
    }
}
