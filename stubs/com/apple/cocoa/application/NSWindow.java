// Stand-in for Cocoa-Java's NSWindow: frame, content view and delegate; showing and closing print one line, its screen.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSize;

public class NSWindow extends NSResponder {
    private NSRect frame = new NSRect(0, 0, 0, 0);
    private NSView contentView;
    private Object delegate;
    private String title = "";
    private boolean visible;

    public NSWindow() { setContentView(new NSView()); }

    public NSRect frame() { return frame; }
    public void setFrame(NSRect frame, boolean display) {
        this.frame = frame;
        contentView.setFrame(new NSRect(NSPoint.ZeroPoint, frame.size()));
    }
    /**
     * Ignores animate, unlike Cocoa.
     */
    public void setFrame(NSRect frame, boolean display, boolean animate) { setFrame(frame, display); }

    public NSView contentView() { return contentView; }
    public void setContentView(NSView view) {
        contentView = view;
        view.setFrame(new NSRect(NSPoint.ZeroPoint, frame.size()));
    }

    /**
     * Ignored, unlike Cocoa, which bounds resizing.
     */
    public void setMinSize(NSSize size) { }
    public void setMaxSize(NSSize size) { }
    public void setDelegate(Object delegate) { this.delegate = delegate; }
    public String title() { return title; }
    public void setTitle(String title) { this.title = title; }
    public boolean isVisible() { return visible; }

    public void makeKeyAndOrderFront(Object sender) {
        if (!visible) System.out.println("[screen] window shown: " + title);
        visible = true;
    }

    /** The delegate hears windowWillClose first. */
    public void close() {
        // Only the delegate hears this; Cocoa also posts it to the default notification center.
        NSNotification notification = new NSNotification("NSWindowWillCloseNotification", this, null);
        NSSelector willClose = new NSSelector("windowWillClose", new Class[] { NSNotification.class });
        if (willClose.implementedByTarget(delegate)) willClose.invoke(delegate, notification);
        System.out.println("[screen] window closed: " + title);
        visible = false;
    }
}
