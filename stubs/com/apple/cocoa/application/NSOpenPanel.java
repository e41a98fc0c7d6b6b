// Stand-in for Cocoa-Java's NSOpenPanel: answers with the file that the caller set beforehand, or cancels.
package com.apple.cocoa.application;

public class NSOpenPanel extends NSSavePanel {
    private static final NSOpenPanel openPanel = new NSOpenPanel();

    public static NSOpenPanel openPanel() { return openPanel; }
}
