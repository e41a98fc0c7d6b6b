// Stand-in for Cocoa-Java's NSCell: holds a value, state, tag, enabled flag, target and action.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSNumberFormatter;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSSelector;

public class NSCell extends NSObject {
    public static final int OffState = 0, OnState = 1;
    public static final int SmallControlSize = 1;

    private Object objectValue;
    private int state;
    private boolean enabled = true;
    private int tag;
    private Object target;
    private NSSelector action;
    NSControl controlView;

    public void setObjectValue(Object value) { objectValue = value; }
    public String stringValue() { return objectValue == null ? "" : objectValue.toString(); }
    public void setStringValue(String value) { objectValue = value; }
    public void setIntValue(int value) { objectValue = Integer.valueOf(value); }
    public void setFloatValue(float value) { objectValue = Float.valueOf(value); }
    public void setDoubleValue(double value) { objectValue = Double.valueOf(value); }
    public double doubleValue() {
        if (objectValue instanceof Number) return ((Number) objectValue).doubleValue();
        try {
            return Double.parseDouble(stringValue().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    public float floatValue() { return (float) doubleValue(); }
    public int intValue() { return (int) doubleValue(); }

    public int state() { return state; }
    public void setState(int state) { this.state = state; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public int tag() { return tag; }
    public void setTag(int tag) { this.tag = tag; }
    public void setTarget(Object target) { this.target = target; }
    public void setAction(NSSelector action) { this.action = action; }
    /**
     * Font, formatter, alignment, control size and wrapping are all ignored in this stub; Cocoa's
     * NSCell stores each of them and uses them when it draws.
     */
    public void setFont(NSFont font) { }
    public void setFormatter(NSNumberFormatter formatter) { }
    public void setAlignment(int alignment) { }
    public void setControlSize(int size) { }
    public void setWraps(boolean wraps) { }

    /** A user's click: selects the cell in its matrix, toggles a check box, then sends the action. */
    public void performClick(Object sender) {
        if (!enabled) return;
        if (controlView instanceof NSMatrix) ((NSMatrix) controlView).selectCell(this);
        toggle();
        if (action != null) {
            if (target != null) action.invoke(target, controlView != null ? controlView : this);
        } else if (controlView != null) {
            controlView.sendAction(controlView.action(), controlView.target());
        }
    }

    void toggle() { }

    public Object clone() {
        try {
            NSCell copy = (NSCell) super.clone();
            copy.controlView = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
