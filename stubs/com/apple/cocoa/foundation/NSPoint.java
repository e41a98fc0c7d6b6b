// Stand-in for Cocoa-Java's NSPoint: an immutable x/y pair.
package com.apple.cocoa.foundation;

public class NSPoint {
    public static final NSPoint ZeroPoint = new NSPoint(0, 0);
    protected float x, y;

    public NSPoint(float x, float y) { this.x = x; this.y = y; }
    public NSPoint(NSPoint p) { this(p.x(), p.y()); }
    public float x() { return x; }
    public float y() { return y; }
    public boolean equals(Object o) { return o instanceof NSPoint && ((NSPoint) o).x == x && ((NSPoint) o).y == y; }
    public int hashCode() { return Float.hashCode(x) * 31 + Float.hashCode(y); }
    public String toString() { return "(" + x + ", " + y + ")"; }
}
