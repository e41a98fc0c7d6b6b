// Stand-in for Cocoa-Java's NSScrollView: a clip view holding the document view.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;

public class NSScrollView extends NSView {
    private final NSView clipView = new NSView();

    public NSScrollView() { this(new NSRect(0, 0, 0, 0)); }
    public NSScrollView(NSRect frame) {
        super(frame);
        addSubview(clipView);
        clipView.setFrame(bounds());
    }

    public void setFrame(NSRect frame) {
        super.setFrame(frame);
        if (clipView != null) clipView.setFrame(bounds());
    }

    public NSView documentView() { return clipView.subviews().count() > 0 ? (NSView) clipView.subviews().objectAtIndex(0) : null; }

    public void setDocumentView(NSView view) {
        if (documentView() != null) documentView().removeFromSuperview();
        clipView.addSubview(view);
        view.setFrameOrigin(NSPoint.ZeroPoint);
    }

    /**
     * Adds no scroller, unlike Cocoa, which shows or hides a horizontal scroller.
     */
    public void setHasHorizontalScroller(boolean flag) { }
}
