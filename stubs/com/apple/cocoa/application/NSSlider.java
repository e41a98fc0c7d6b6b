// Stand-in for Cocoa-Java's NSSlider: its range and value live in its NSSliderCell.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSRect;

public class NSSlider extends NSControl {
    public NSSlider() { super(); }
    public NSSlider(NSRect frame) { super(frame); }

    NSCell createCell() { return new NSSliderCell(); }

    public void setMinValue(double value) { ((NSSliderCell) cell()).setMinValue(value); }
    public void setMaxValue(double value) { ((NSSliderCell) cell()).setMaxValue(value); }
}
