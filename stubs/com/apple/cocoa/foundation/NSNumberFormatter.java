// Stand-in for Cocoa-Java's NSNumberFormatter: formatting is the renderer's part, so it keeps nothing.
package com.apple.cocoa.foundation;

public class NSNumberFormatter {
    public void setFormat(String format) { }
    public void setLocalizesFormat(boolean localizes) { }
}
