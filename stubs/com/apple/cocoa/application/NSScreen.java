// Stand-in for Cocoa-Java's NSScreen: one main screen of 1440 by 900 points.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSRect;

public class NSScreen {
    private static final NSScreen mainScreen = new NSScreen();

    public static NSScreen mainScreen() { return mainScreen; }
    public NSRect frame() { return new NSRect(0, 0, 1440, 900); }
}
