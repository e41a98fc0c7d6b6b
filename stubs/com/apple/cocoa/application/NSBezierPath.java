// Stand-in for Cocoa-Java's NSBezierPath on java.awt.geom: shape, bounds and hit tests are real; stroke and fill are the renderer's part.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

public class NSBezierPath {
    private final Path2D.Float path;

    public NSBezierPath() { path = new Path2D.Float(Path2D.WIND_NON_ZERO); }
    private NSBezierPath(Path2D.Float path) { this.path = path; }

    public static NSBezierPath bezierPathWithRect(NSRect rect) {
        NSBezierPath p = new NSBezierPath();
        p.path.append(new Rectangle2D.Float(rect.x(), rect.y(), rect.width(), rect.height()), false);
        return p;
    }

    public static void fillRect(NSRect rect) { }

    public void moveToPoint(NSPoint p) { path.moveTo(p.x(), p.y()); }
    public void curveToPoint(NSPoint end, NSPoint controlPoint1, NSPoint controlPoint2) {
        path.curveTo(controlPoint1.x(), controlPoint1.y(), controlPoint2.x(), controlPoint2.y(), end.x(), end.y());
    }
    public void setLineWidth(float width) { }

    public NSRect bounds() {
        Rectangle2D b = path.getBounds2D();
        return new NSRect((float) b.getX(), (float) b.getY(), (float) b.getWidth(), (float) b.getHeight());
    }

    /** Whether the point lies in the area the path encloses (non-zero winding). */
    public boolean containsPoint(NSPoint p) { return path.contains(p.x(), p.y()); }

    /**
     * Draws nothing, as do fill, fillRect and setLineWidth; Cocoa paints into the current graphics
     * context.
     */
    public void stroke() { }
    public void fill() { }

    NSBezierPath transformed(AffineTransform transform) {
        return new NSBezierPath(new Path2D.Float(path, transform));
    }
}
