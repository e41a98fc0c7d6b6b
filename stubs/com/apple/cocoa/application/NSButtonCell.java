// Stand-in for Cocoa-Java's NSButtonCell: a title, an image and a button type; check boxes toggle when clicked.
package com.apple.cocoa.application;

public class NSButtonCell extends NSActionCell {
    public static final int MomentaryLightButton = 0, PushOnPushOffButton = 1, ToggleButton = 2, SwitchButton = 3, RadioButton = 4;
    private int buttonType = MomentaryLightButton;
    private String title = "";
    private NSImage image;

    public void setButtonType(int type) { buttonType = type; }
    public int buttonType() { return buttonType; }
    public String title() { return title; }
    public void setTitle(String title) { this.title = title; }
    public NSImage image() { return image; }
    public void setImage(NSImage image) { this.image = image; }

    void toggle() {
        if (buttonType == RadioButton) setState(OnState);
        else if (buttonType != MomentaryLightButton) setState(state() == OnState ? OffState : OnState);
    }
}
