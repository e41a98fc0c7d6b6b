// Stand-in for Cocoa-Java's NSAffineTransform on java.awt.geom.AffineTransform.
package com.apple.cocoa.application;

import java.awt.geom.AffineTransform;

public class NSAffineTransform {
    private final AffineTransform transform = new AffineTransform();

    public static NSAffineTransform transform() { return new NSAffineTransform(); }
    public void translateXYBy(float x, float y) { transform.translate(x, y); }
    public NSBezierPath transformBezierPath(NSBezierPath path) { return path.transformed(transform); }
}
