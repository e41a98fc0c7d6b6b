// Stand-in for the CoreAudio Java API's AudioStreamDescription: the 40-byte stream format record.
package com.apple.audio.util;

public class AudioStreamDescription extends CAMemoryObject {
    public AudioStreamDescription() { this(true); }
    public AudioStreamDescription(boolean clear) { super(40, clear); }

    public double getSampleRate() { return getDoubleAt(0); }
    public void setSampleRate(double rate) { setDoubleAt(0, rate); }
    /**
     * Offset 12, the record's format flags in Core Audio, has no getter or setter in this stub.
     */
    public int getFormatID() { return getIntAt(8); }
    public void setFormatID(int id) { setIntAt(8, id); }
    public int getBytesPerPacket() { return getIntAt(16); }
    public void setBytesPerPacket(int n) { setIntAt(16, n); }
    public int getFramesPerPacket() { return getIntAt(20); }
    public void setFramesPerPacket(int n) { setIntAt(20, n); }
    public int getBytesPerFrame() { return getIntAt(24); }
    public void setBytesPerFrame(int n) { setIntAt(24, n); }
    public int getChannelsPerFrame() { return getIntAt(28); }
    public void setChannelsPerFrame(int n) { setIntAt(28, n); }
    public int getBitsPerChannel() { return getIntAt(32); }
    public void setBitsPerChannel(int n) { setIntAt(32, n); }
}
