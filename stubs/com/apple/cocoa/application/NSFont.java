// Stand-in for Cocoa-Java's NSFont: a system font of a point size (0 meaning the standard 13).
package com.apple.cocoa.application;

public class NSFont {
    private final float pointSize;
    private final boolean bold;

    private NSFont(float pointSize, boolean bold) { this.pointSize = pointSize > 0 ? pointSize : 13; this.bold = bold; }

    public static NSFont systemFontOfSize(float size) { return new NSFont(size, false); }
    public static NSFont boldSystemFontOfSize(float size) { return new NSFont(size, true); }
    public float pointSize() { return pointSize; }
    public boolean isBold() { return bold; }
}
