// Stand-in for Cocoa-Java's NSWindowController: the first showWindow loads the nib named by windowNibName with this as owner.
package com.apple.cocoa.application;

public class NSWindowController extends NSResponder {
    private boolean nibLoaded;

    public String windowNibName() { return null; }

    /**
     * Cocoa also orders the window front; this only loads the nib.
     */
    public void showWindow(Object sender) {
        if (!nibLoaded && windowNibName() != null) {
            nibLoaded = true;
            NSApplication.loadNibNamed(windowNibName(), this);
        }
    }
}
