// Stand-in for Cocoa-Java's NSRunLoop: holds timers and fires them, in date order, as its clock runs.
package com.apple.cocoa.foundation;

import java.util.ArrayList;
import java.util.List;

public class NSRunLoop {
    private static final NSRunLoop currentRunLoop = new NSRunLoop();
    private final List<NSTimer> timers = new ArrayList<>();
    private double now = 0;

    public static NSRunLoop currentRunLoop() { return currentRunLoop; }

    /**
     * This stub ignores the mode; Cocoa fires a timer only while its loop runs in that mode.
     */
    public void addTimerForMode(NSTimer timer, String mode) {
        timer.fireTime = now + timer.interval;
        timers.add(timer);
    }

    /** Runs the loop's clock forward by this many seconds, firing every timer that falls due. */
    public void runForSeconds(double seconds) {
        double end = now + seconds;
        while (true) {
            NSTimer next = null;
            timers.removeIf(t -> !t.valid);
            for (NSTimer t : timers) if (t.fireTime <= end && (next == null || t.fireTime < next.fireTime)) next = t;
            if (next == null) break;
            now = Math.max(now, next.fireTime);
            if (next.repeats) next.fireTime = now + Math.max(next.interval, 0.001);
            next.fire();
        }
        now = end;
    }
}
