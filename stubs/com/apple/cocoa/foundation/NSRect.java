// Stand-in for Cocoa-Java's NSRect: origin and size, with the geometry the program asks for.
package com.apple.cocoa.foundation;

public class NSRect {
    private final NSPoint origin;
    private final NSSize size;

    public NSRect(float x, float y, float width, float height) { this(new NSPoint(x, y), new NSSize(width, height)); }
    public NSRect(NSPoint origin, NSSize size) { this.origin = new NSPoint(origin); this.size = new NSSize(size); }
    public NSPoint origin() { return origin; }
    public NSSize size() { return size; }
    public float x() { return origin.x(); }
    public float y() { return origin.y(); }
    public float width() { return size.width(); }
    public float height() { return size.height(); }
    public float maxX() { return x() + width(); }
    public float maxY() { return y() + height(); }

    /** A flipped rect owns its top edge and not its bottom one, an unflipped rect the reverse. */
    public boolean containsPoint(NSPoint p, boolean flipped) {
        if (p.x() < x() || p.x() >= maxX()) return false;
        return flipped ? p.y() >= y() && p.y() < maxY() : p.y() > y() && p.y() <= maxY();
    }
    public boolean equals(Object o) { return o instanceof NSRect && ((NSRect) o).origin.equals(origin) && ((NSRect) o).size.equals(size); }
    public int hashCode() { return origin.hashCode() * 31 + size.hashCode(); }
    public String toString() { return "{" + origin + ", " + size + "}"; }
}
