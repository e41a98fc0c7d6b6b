// Stand-in for Cocoa-Java's NSTextFieldCell: text and whether it is editable.
package com.apple.cocoa.application;

public class NSTextFieldCell extends NSActionCell {
    private boolean editable = true;

    /**
     * Color is dropped here; Cocoa keeps it.
     */
    public void setTextColor(NSColor color) { }
    public void setBackgroundColor(NSColor color) { }
    public void setDrawsBackground(boolean flag) { }
    public boolean isEditable() { return editable; }
    public void setEditable(boolean flag) { editable = flag; }
    public void setSendsActionOnEndEditing(boolean flag) { }
}
