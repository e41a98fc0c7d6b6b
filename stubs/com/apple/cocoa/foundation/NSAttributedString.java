// Stand-in for Cocoa-Java's NSAttributedString: a string with one attribute dictionary.
package com.apple.cocoa.foundation;

public class NSAttributedString {
    private final String string;
    private final NSDictionary attributes;

    public NSAttributedString(String string, NSDictionary attributes) { this.string = string; this.attributes = attributes; }
    public String string() { return string; }
    public NSDictionary attributes() { return attributes; }
    public String toString() { return string; }
}
