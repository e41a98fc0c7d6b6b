// Stand-in for Cocoa-Java's NSTextFieldCell: text with colours and editing flags.
package com.apple.cocoa.application;

public class NSTextFieldCell extends NSActionCell {
    private NSColor textColor = NSColor.blackColor(), backgroundColor;
    private boolean drawsBackground = true, editable = true, sendsActionOnEndEditing;

    public void setTextColor(NSColor color) { textColor = color; }
    public void setBackgroundColor(NSColor color) { backgroundColor = color; }
    public void setDrawsBackground(boolean flag) { drawsBackground = flag; }
    public boolean isEditable() { return editable; }
    public void setEditable(boolean flag) { editable = flag; }
    public void setSendsActionOnEndEditing(boolean flag) { sendsActionOnEndEditing = flag; }
}
