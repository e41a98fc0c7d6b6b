// Stand-in for Cocoa-Java's NSGraphics: sizes text from its font size (no font files); drawing is the renderer's part.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSSize;

public class NSGraphics {
    public static NSSize sizeOfAttributedString(NSAttributedString string) {
        Object font = string.attributes() == null ? null : string.attributes().objectForKey("NSFont");
        float size = font instanceof NSFont ? ((NSFont) font).pointSize() : 12;
        return new NSSize((float) Math.ceil(0.6f * size * string.string().length()), (float) Math.ceil(1.25f * size));
    }

    public static void drawAttributedString(NSAttributedString string, NSPoint point) { }
}
