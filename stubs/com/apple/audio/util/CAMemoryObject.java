// Stand-in for the CoreAudio Java API's CAMemoryObject: a real byte buffer in native byte order.
package com.apple.audio.util;

import com.apple.audio.CAObject;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CAMemoryObject extends CAObject {
    private final ByteBuffer bytes;

    /**
     * The clear flag is ignored here, because ByteBuffer.allocate always zeroes its bytes, so the
     * buffer starts all zero even when clear is false, unlike native memory, which would keep
     * whatever it held.
     */
    public CAMemoryObject(int size, boolean clear) { bytes = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder()); }

    public int getSize() { return bytes.capacity(); }
    public int getIntAt(int offset) { return bytes.getInt(offset); }
    public void setIntAt(int offset, int value) { bytes.putInt(offset, value); }
    public float getFloatAt(int offset) { return bytes.getFloat(offset); }
    public void setFloatAt(int offset, float value) { bytes.putFloat(offset, value); }
    public double getDoubleAt(int offset) { return bytes.getDouble(offset); }
    public void setDoubleAt(int offset, double value) { bytes.putDouble(offset, value); }
    public boolean getBooleanAt(int offset) { return bytes.get(offset) != 0; }

    public String getCStringAt(int offset) {
        int end = offset;
        while (end < getSize() && bytes.get(end) != 0) end++;
        byte[] text = new byte[end - offset];
        copyToArray(offset, text, 0, text.length);
        return new String(text, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Writes the text and a terminating 0, cut to fit. */
    public void setCStringAt(int offset, String text) {
        byte[] b = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        int length = Math.min(b.length, getSize() - offset - 1);
        copyFromArray(offset, b, 0, length);
        bytes.put(offset + length, (byte) 0);
    }

    public void copyFromArray(int offset, byte[] source, int sourceOffset, int length) {
        for (int i = 0; i < length; i++) bytes.put(offset + i, source[sourceOffset + i]);
    }

    public void copyToArray(int offset, byte[] destination, int destinationOffset, int length) {
        for (int i = 0; i < length; i++) destination[destinationOffset + i] = bytes.get(offset + i);
    }

    public static void copyFromTo(CAMemoryObject source, int sourceOffset, CAMemoryObject destination, int destinationOffset, int length) {
        byte[] b = new byte[length];
        source.copyToArray(sourceOffset, b, 0, length);
        destination.copyFromArray(destinationOffset, b, 0, length);
    }
}
