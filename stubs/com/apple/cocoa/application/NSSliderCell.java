// Stand-in for Cocoa-Java's NSSliderCell: a value kept within its minimum and maximum.
package com.apple.cocoa.application;

public class NSSliderCell extends NSActionCell {
    private double minValue = 0, maxValue = 1;

    public NSSliderCell() { setDoubleValue(0); }
    public void setMinValue(double value) { minValue = value; }
    public void setMaxValue(double value) { maxValue = value; }
    public void setDoubleValue(double value) { super.setDoubleValue(Math.max(minValue, Math.min(maxValue, value))); }
    public void setFloatValue(float value) { setDoubleValue(value); }
    public void setIntValue(int value) { setDoubleValue(value); }
    /**
     * Text that is not a number throws here, unlike Cocoa.
     */
    public void setStringValue(String value) { setDoubleValue(Double.parseDouble(value)); }
}
