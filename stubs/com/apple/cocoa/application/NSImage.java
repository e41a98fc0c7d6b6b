// Stand-in for Cocoa-Java's NSImage: reads an image file's size with javax.imageio (throws when it can't); compositing is the renderer's part.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSSize;
import java.io.File;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class NSImage implements Cloneable {
    public static final int CompositeSourceOver = 2;
    private final String path;
    private NSSize size;

    public NSImage(String path, boolean byReference) {
        if (path == null) throw new IllegalArgumentException("no image file");
        this.path = path;
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers == null || !readers.hasNext()) throw new IllegalArgumentException("cannot read image " + path);
            ImageReader reader = readers.next();
            reader.setInput(in);
            size = new NSSize(reader.getWidth(0), reader.getHeight(0));
            reader.dispose();
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("cannot read image " + path, e);
        }
    }

    public String path() { return path; }
    public NSSize size() { return size; }
    public void setSize(NSSize size) { this.size = size; }
    /**
     * Flipping and scaling flags are ignored here; Cocoa records them and applies them when it
     * draws.
     */
    public void setFlipped(boolean flag) { }
    public void setScalesWhenResized(boolean flag) { }

    /**
     * Both composite methods draw nothing; Cocoa draws the image at the point with the given
     * operation.
     */
    public void compositeToPoint(NSPoint point, int operation) { }
    public void compositeToPointWithFraction(NSPoint point, int operation, float fraction) { }

    public Object clone() throws CloneNotSupportedException { return super.clone(); }
}
