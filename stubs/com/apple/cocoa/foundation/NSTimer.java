// Stand-in for Cocoa-Java's NSTimer: fires its selector on its target when the run loop runs past its date.
package com.apple.cocoa.foundation;

public class NSTimer {
    final double interval;
    final Object target;
    final NSSelector selector;
    final Object userInfo;
    final boolean repeats;
    double fireTime;
    boolean valid = true;

    public NSTimer(double interval, Object target, NSSelector selector, Object userInfo, boolean repeats) {
        this.interval = interval;
        this.target = target;
        this.selector = selector;
        this.userInfo = userInfo;
        this.repeats = repeats;
    }

    public Object userInfo() { return userInfo; }

    void fire() {
        if (!repeats) valid = false;
        selector.invoke(target, new Object[] { this });
    }
}
