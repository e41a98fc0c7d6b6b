// Stand-in for the CoreAudio Java API's MIDINotifyProc: what a client is told of changes.
package com.apple.audio.midi;

public interface MIDINotifyProc {
    void execute(MIDIClient client, MIDINotification notification);
}
