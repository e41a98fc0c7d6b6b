// Stand-in for Cocoa-Java's NSBox: its content view is the view it holds.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSRect;

public class NSBox extends NSView {
    public NSBox() { super(); }
    public NSBox(NSRect frame) { super(frame); }

    /**
     * An empty box returns itself here, while a Cocoa box holds its own separate content view.
     */
    public NSView contentView() { return subviews().count() > 0 ? (NSView) subviews().objectAtIndex(0) : this; }
}
