// Stand-in for Cocoa-Java's NSButton: state and button type live in its NSButtonCell.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSRect;

public class NSButton extends NSControl {
    public static final int SwitchButton = NSButtonCell.SwitchButton;

    public NSButton() { super(); }
    public NSButton(NSRect frame) { super(frame); }

    NSCell createCell() { return new NSButtonCell(); }

    public void setButtonType(int type) { ((NSButtonCell) cell()).setButtonType(type); }
    public int state() { return cell().state(); }
    public void setState(int state) { cell().setState(state); }
    /**
     * Titles are dropped by this stub's cell, unlike Cocoa, which keeps and shows them.
     */
    public void setTitle(String title) { ((NSButtonCell) cell()).setTitle(title); }
}
