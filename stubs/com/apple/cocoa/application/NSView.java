// Stand-in for Cocoa-Java's NSView: frame, view hierarchy and flipped coordinates; drawing is the renderer's part.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;
import java.util.ArrayList;
import java.util.List;

public class NSView extends NSResponder {
    private NSRect frame;
    private NSView superview;
    private final List<NSView> subviews = new ArrayList<>();
    private boolean needsDisplay;

    public NSView() { this(new NSRect(0, 0, 0, 0)); }
    public NSView(NSRect frame) { this.frame = frame; }

    public NSRect frame() { return frame; }
    public NSRect bounds() { return new NSRect(NSPoint.ZeroPoint, frame.size()); }

    public void setFrame(NSRect newFrame) {
        boolean changed = !newFrame.equals(frame);
        frame = newFrame;
        if (changed) NSNotificationCenter.defaultCenter().postNotification("NSViewFrameDidChangeNotification", this);
    }
    public void setFrameSize(NSSize size) { setFrame(new NSRect(frame.origin(), size)); }
    public void setFrameOrigin(NSPoint origin) { setFrame(new NSRect(origin, frame.size())); }

    public NSView superview() { return superview; }
    public NSArray subviews() { return new NSArray(subviews.toArray()); }

    public void addSubview(NSView view) {
        view.removeFromSuperview();
        subviews.add(view);
        view.superview = this;
    }

    /** Puts newView where oldView stands; nothing happens when oldView is not a subview. */
    public void replaceSubview(NSView oldView, NSView newView) {
        int index = subviews.indexOf(oldView);
        if (index < 0) return;
        newView.removeFromSuperview();
        index = subviews.indexOf(oldView);
        subviews.set(index, newView);
        oldView.superview = null;
        newView.superview = this;
    }

    public void removeFromSuperview() {
        if (superview != null) superview.subviews.remove(this);
        superview = null;
    }

    public NSResponder nextResponder() { return super.nextResponder() != null ? super.nextResponder() : superview; }

    public void setNeedsDisplay(boolean flag) { needsDisplay = flag; }
    public void setNeedsDisplay() { setNeedsDisplay(true); }
    public boolean needsDisplay() { return needsDisplay; }

    /** Draws this view and its subviews, as the window server would on a refresh. */
    public void display() {
        drawRect(bounds());
        needsDisplay = false;
        for (NSView view : new ArrayList<>(subviews)) view.display();
    }

    public void drawRect(NSRect rect) { }
    public boolean isFlipped() { return false; }

    /**
     * Ignored, unlike Cocoa, which shows this text when the pointer rests on the view.
     */
    public void setToolTip(String toolTip) { }

    /** Only a null view, meaning the window's base coordinates, is supported. */
    public NSPoint convertPointFromView(NSPoint point, NSView view) {
        NSPoint inSuperview = superview != null ? superview.convertPointFromView(point, null) : point;
        float y = flippedAgainstSuperview() ? frame.y() + frame.height() - inSuperview.y() : inSuperview.y() - frame.y();
        return new NSPoint(inSuperview.x() - frame.x(), y);
    }

    /** Only a null view, meaning the window's base coordinates, is supported. */
    public NSPoint convertPointToView(NSPoint point, NSView view) {
        float y = flippedAgainstSuperview() ? frame.y() + frame.height() - point.y() : frame.y() + point.y();
        NSPoint inSuperview = new NSPoint(frame.x() + point.x(), y);
        return superview != null ? superview.convertPointToView(inSuperview, null) : inSuperview;
    }

    private boolean flippedAgainstSuperview() {
        return isFlipped() != (superview != null && superview.isFlipped());
    }
}
