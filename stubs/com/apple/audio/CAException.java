// Stand-in for the CoreAudio Java API's CAException: what a device or the MIDI server refuses.
package com.apple.audio;

public class CAException extends Exception {
    public CAException(String message) { super(message); }
}
