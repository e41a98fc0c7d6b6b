// Stand-in for the CoreAudio Java API's MIDINotification: 1 setup changed, 2 object added, 4 property changed.
package com.apple.audio.midi;

public class MIDINotification {
    private final int messageID;

    MIDINotification(int messageID) { this.messageID = messageID; }
    public int getMessageID() { return messageID; }
}
