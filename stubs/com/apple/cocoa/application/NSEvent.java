// Stand-in for Cocoa-Java's NSEvent: a mouse event (window location, time) or a key event (characters).
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSPoint;

public class NSEvent {
    private final NSPoint locationInWindow;
    private final double timestamp;
    private final String characters;

    /** A mouse event at a point in window coordinates, at a time in seconds. */
    public NSEvent(NSPoint locationInWindow, double timestamp) { this(locationInWindow, timestamp, ""); }
    /** A key event typing these characters. */
    public NSEvent(String characters) { this(NSPoint.ZeroPoint, 0, characters); }

    private NSEvent(NSPoint locationInWindow, double timestamp, String characters) {
        this.locationInWindow = locationInWindow;
        this.timestamp = timestamp;
        this.characters = characters;
    }

    public NSPoint locationInWindow() { return locationInWindow; }
    public double timestamp() { return timestamp; }
    public String charactersIgnoringModifiers() { return characters; }
}
