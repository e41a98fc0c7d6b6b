// Stand-in for the CoreAudio Java API's MIDIClient: its notify proc hears of server changes through the run loop.
package com.apple.audio.midi;

import com.apple.audio.CAException;
import com.apple.audio.util.CAFString;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;

public class MIDIClient {
    private final MIDINotifyProc notifyProc;

    public MIDIClient(CAFString name, MIDINotifyProc notifyProc) throws CAException {
        this.notifyProc = notifyProc;
        MIDIServer.clients.add(this);
    }

    void post(int messageID) {
        // Queues on the poster's run loop; CoreMIDI uses the creator's.
        NSRunLoop.currentRunLoop().addTimerForMode(new NSTimer(0, this, new NSSelector("deliver", new Class[] { NSTimer.class }),
            new MIDINotification(messageID), false), "NSDefaultRunLoopMode");
    }

    private void deliver(NSTimer timer) {
        if (notifyProc != null) notifyProc.execute(this, (MIDINotification) timer.userInfo());
    }
}
