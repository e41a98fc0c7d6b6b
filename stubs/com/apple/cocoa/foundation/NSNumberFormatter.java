// Stand-in for Cocoa-Java's NSNumberFormatter: keeps the format a cell was given.
package com.apple.cocoa.foundation;

public class NSNumberFormatter {
    private String format = "";

    public void setFormat(String format) { this.format = format; }
    public String format() { return format; }
    public void setLocalizesFormat(boolean localizes) { }
}
