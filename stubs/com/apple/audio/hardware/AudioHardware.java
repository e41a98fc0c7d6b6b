// Stand-in for the CoreAudio Java API's AudioHardware: the devices of the data file named by the system property audio.devices.
package com.apple.audio.hardware;

import com.apple.audio.CAException;
import com.apple.audio.CAObject;
import com.apple.audio.util.AudioStreamDescription;
import com.apple.audio.util.CAMemoryObject;
import com.apple.audio.util.CAUtils;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSPropertyListSerialization;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AudioHardware {
    static final int DEFAULT_INPUT = 0x64496e20, DEFAULT_OUTPUT = 0x644f7574, SYSTEM_OUTPUT = 0x734f7574;

    private static AudioDevice[] devices;
    private static final Map<Integer, AudioDevice> defaults = new LinkedHashMap<>();
    private static final List<Object[]> listeners = new ArrayList<>();   // { property, listener }

    private static synchronized void load() throws CAException {
        // The device list is read once and then kept, so devices never appear or vanish
        // afterwards, unlike CoreAudio, whose list follows hardware being added or removed. With
        // no audio.devices property, the stub has no devices and no defaults.
        if (devices != null) return;
        String file = System.getProperty("audio.devices");
        NSDictionary data = null;
        try {
            if (file != null) data = (NSDictionary) NSPropertyListSerialization.propertyListFromString(Files.readString(Path.of(file)));
        } catch (IOException | ClassCastException e) {
            throw new CAException("cannot read the audio device file " + file);
        }
        List<AudioDevice> list = new ArrayList<>();
        NSArray entries = data == null ? null : (NSArray) data.objectForKey("devices");
        for (int i = 0; entries != null && i < entries.count(); i++) list.add(device((NSDictionary) entries.objectAtIndex(i)));
        devices = list.toArray(new AudioDevice[0]);
        String[] keys = { "defaultInput", "defaultOutput", "systemOutput" };
        int[] properties = { DEFAULT_INPUT, DEFAULT_OUTPUT, SYSTEM_OUTPUT };
        for (int i = 0; i < keys.length; i++) {
            Object index = data == null ? null : data.objectForKey(keys[i]);
            if (index != null) defaults.put(properties[i], devices[(Integer) index]);
        }
    }

    private static AudioDevice device(NSDictionary d) {
        Map<Integer, String> sources = new LinkedHashMap<>();
        NSArray sourceList = (NSArray) d.objectForKey("sources");
        for (int i = 0; sourceList != null && i < sourceList.count(); i++) {
            NSDictionary s = (NSDictionary) sourceList.objectAtIndex(i);
            sources.put(CAUtils.toOSType((String) s.objectForKey("id")), (String) s.objectForKey("name"));
        }
        Object current = d.objectForKey("source");
        return new AudioDevice((String) d.objectForKey("name"), (String) d.objectForKey("uid"), !Boolean.FALSE.equals(d.objectForKey("alive")),
            streams(d, "input", false), streams(d, "output", true), channels(d, "inputControls"), channels(d, "outputControls"),
            sources, current == null ? null : CAUtils.toOSType((String) current));
    }

    private static AudioStream[] streams(NSDictionary d, String key, boolean isOutput) {
        NSArray list = (NSArray) d.objectForKey(key);
        AudioStream[] streams = new AudioStream[list == null ? 0 : list.count()];
        for (int i = 0; i < streams.length; i++) {
            NSDictionary s = (NSDictionary) list.objectAtIndex(i);
            NSArray formats = (NSArray) s.objectForKey("formats");
            AudioStreamDescription[] descriptions = new AudioStreamDescription[formats.count()];
            for (int j = 0; j < descriptions.length; j++) {
                NSDictionary f = (NSDictionary) formats.objectAtIndex(j);
                AudioStreamDescription a = descriptions[j] = new AudioStreamDescription();
                int channels = (Integer) f.objectForKey("channels"), bits = (Integer) f.objectForKey("bits");
                a.setSampleRate(((Number) f.objectForKey("rate")).doubleValue());
                a.setFormatID(CAUtils.toOSType((String) f.objectForKey("format")));
                a.setChannelsPerFrame(channels);
                a.setBitsPerChannel(bits);
                a.setFramesPerPacket(1);
                a.setBytesPerFrame(channels * bits / 8);
                a.setBytesPerPacket(channels * bits / 8);
            }
            Object current = s.objectForKey("current");
            streams[i] = new AudioStream(isOutput, descriptions, current == null ? 0 : (Integer) current);
        }
        return streams;
    }

    private static List<AudioDevice.Channel> channels(NSDictionary d, String key) {
        List<AudioDevice.Channel> channels = new ArrayList<>();
        NSArray list = (NSArray) d.objectForKey(key);
        for (int i = 0; list != null && i < list.count(); i++) {
            NSDictionary c = (NSDictionary) list.objectAtIndex(i);
            AudioDevice.Channel channel = new AudioDevice.Channel();
            if (c.objectForKey("volume") != null) {
                channel.scalar = ((Number) c.objectForKey("volume")).floatValue();
                channel.minDB = ((Number) c.objectForKey("minDB")).floatValue();
                channel.maxDB = ((Number) c.objectForKey("maxDB")).floatValue();
            }
            if (c.objectForKey("mute") != null) channel.mute = Boolean.TRUE.equals(c.objectForKey("mute")) ? 1 : 0;
            if (c.objectForKey("thru") != null) channel.playThru = Boolean.TRUE.equals(c.objectForKey("thru")) ? 1 : 0;
            channels.add(channel);
        }
        return channels;
    }

    public static AudioDevice[] getAudioDevices() throws CAException {
        load();
        return devices.clone();
    }

    public static AudioDevice getDefaultInputDevice() throws CAException { load(); return defaults.get(DEFAULT_INPUT); }
    public static AudioDevice getDefaultOutputDevice() throws CAException { load(); return defaults.get(DEFAULT_OUTPUT); }
    public static AudioDevice getSystemOutputDevice() throws CAException { load(); return defaults.get(SYSTEM_OUTPUT); }

    public static int getPropertyInfoSize(int property) throws CAException {
        load();
        if (property == DEFAULT_INPUT || property == DEFAULT_OUTPUT || property == SYSTEM_OUTPUT) return 4;
        throw new CAException("the hardware has no property '" + CAUtils.fromOSType(property) + "'");
    }

    public static boolean getPropertyInfoWritable(int property) throws CAException {
        return getPropertyInfoSize(property) == 4;
    }

    /** Writes a default device, given by its CAObject ID, and tells the listeners. */
    public static void setProperty(int property, CAMemoryObject data) throws CAException {
        if (!getPropertyInfoWritable(property)) throw new CAException("read-only hardware property");
        CAObject device = CAObject.objectWithID(data.getIntAt(0));
        if (!(device instanceof AudioDevice)) throw new CAException("no such device");
        if (defaults.put(property, (AudioDevice) device) == device) return;
        for (Object[] l : new ArrayList<>(listeners))
            if ((Integer) l[0] == property) ((AHardwarePropertyListener) l[1]).execute(property);
    }

    public static void addPropertyListener(int property, AHardwarePropertyListener listener) throws CAException {
        listeners.add(new Object[] { property, listener });
    }
}
