// Stand-in for Cocoa-Java's NSButtonCell: a button type; check boxes toggle when clicked.
package com.apple.cocoa.application;

public class NSButtonCell extends NSActionCell {
    public static final int MomentaryLightButton = 0, SwitchButton = 3, RadioButton = 4;
    private int buttonType = MomentaryLightButton;

    public void setButtonType(int type) { buttonType = type; }
    /**
     * The title is dropped here, whereas Cocoa keeps it.
     */
    public void setTitle(String title) { }

    void toggle() {
        if (buttonType == RadioButton) setState(OnState);
        else if (buttonType != MomentaryLightButton) setState(state() == OnState ? OffState : OnState);
    }
}
