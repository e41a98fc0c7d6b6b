// Stand-in for Cocoa-Java's NSMutableStringReference: a growing string.
package com.apple.cocoa.foundation;

public class NSMutableStringReference {
    private final StringBuilder text = new StringBuilder();

    public void appendString(String s) { text.append(s); }
    public String string() { return text.toString(); }
}
