// Stand-in for Cocoa-Java's NSSize: an immutable width/height pair.
package com.apple.cocoa.foundation;

public class NSSize {
    private final float width, height;

    public NSSize(float width, float height) { this.width = width; this.height = height; }
    public NSSize(NSSize s) { this(s.width, s.height); }
    public float width() { return width; }
    public float height() { return height; }
    public boolean equals(Object o) { return o instanceof NSSize && ((NSSize) o).width == width && ((NSSize) o).height == height; }
    public int hashCode() { return Float.hashCode(width) * 31 + Float.hashCode(height); }
    public String toString() { return "{" + width + ", " + height + "}"; }
}
