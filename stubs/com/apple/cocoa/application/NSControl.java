// Stand-in for Cocoa-Java's NSControl: a view with a cell holding its value, and a target and action.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSNumberFormatter;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;

public class NSControl extends NSView {
    private NSCell cell;
    private Object target;
    private NSSelector action;

    public NSControl() { this(new NSRect(0, 0, 0, 0)); }
    public NSControl(NSRect frame) {
        super(frame);
        setCell(createCell());
    }

    NSCell createCell() { return new NSActionCell(); }

    public NSCell cell() { return cell; }
    public void setCell(NSCell cell) {
        this.cell = cell;
        cell.controlView = this;
    }

    public Object target() { return target; }
    public void setTarget(Object target) { this.target = target; }
    public NSSelector action() { return action; }
    public void setAction(NSSelector action) { this.action = action; }

    public boolean sendAction(NSSelector action, Object target) {
        // A null target sends nothing in this stub; Cocoa passes such an action along the
        // responder chain.
        if (action == null || target == null) return false;
        action.invoke(target, this);
        return true;
    }

    /** A user's click: a check box toggles, then the action is sent. */
    public void performClick(Object sender) {
        if (!isEnabled()) return;
        cell.toggle();
        sendAction(action, target);
    }

    public void setObjectValue(Object value) { cell.setObjectValue(value); }
    public String stringValue() { return cell.stringValue(); }
    public void setStringValue(String value) { cell.setStringValue(value); }
    public int intValue() { return cell.intValue(); }
    public void setIntValue(int value) { cell.setIntValue(value); }
    public float floatValue() { return cell.floatValue(); }
    public void setFloatValue(float value) { cell.setFloatValue(value); }
    public boolean isEnabled() { return cell.isEnabled(); }
    public void setEnabled(boolean enabled) { cell.setEnabled(enabled); }
    public void setFont(NSFont font) { cell.setFont(font); }
    public void setAlignment(int alignment) { cell.setAlignment(alignment); }
    public void setFormatter(NSNumberFormatter formatter) { cell.setFormatter(formatter); }
    /**
     * Leaves the frame as it is, unlike Cocoa, which resizes the control to fit its cell's
     * content.
     */
    public void sizeToFit() { }
}
