// Stand-in for the CoreAudio Java API's CAFData: an immutable byte array.
package com.apple.audio.util;

public class CAFData {
    private final byte[] bytes;

    public CAFData(byte[] bytes) { this.bytes = bytes.clone(); }
    public int length() { return bytes.length; }

    public byte[] toArray(int offset, int length) {
        byte[] b = new byte[length];
        System.arraycopy(bytes, offset, b, 0, length);
        return b;
    }
}
