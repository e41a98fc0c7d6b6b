// Stand-in for Cocoa-Java's NSTextField: text and the editable flag live in its NSTextFieldCell.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSRect;

public class NSTextField extends NSControl {
    public NSTextField() { super(); }
    public NSTextField(NSRect frame) { super(frame); }

    NSCell createCell() { return new NSTextFieldCell(); }

    private NSTextFieldCell textCell() { return (NSTextFieldCell) cell(); }
    public boolean isEditable() { return textCell().isEditable(); }
    public void setEditable(boolean flag) { textCell().setEditable(flag); }
    /**
     * Ignored, unlike Cocoa, which draws or hides the bezel.
     */
    public void setBezeled(boolean flag) { }
    public void setDrawsBackground(boolean flag) { textCell().setDrawsBackground(flag); }
    public void setTextColor(NSColor color) { textCell().setTextColor(color); }
    public void setBackgroundColor(NSColor color) { textCell().setBackgroundColor(color); }
    /**
     * Ignored; Cocoa keeps this delegate.
     */
    public void setDelegate(Object delegate) { }
}
