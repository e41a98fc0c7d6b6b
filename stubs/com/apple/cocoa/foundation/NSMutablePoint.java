// Stand-in for Cocoa-Java's NSMutablePoint: an NSPoint whose coordinates can be set.
package com.apple.cocoa.foundation;

public class NSMutablePoint extends NSPoint {
    public NSMutablePoint(NSPoint p) { super(p); }
    public void setX(float x) { this.x = x; }
    public void setY(float y) { this.y = y; }
}
