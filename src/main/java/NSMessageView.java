/*
 * Draws one localized status message, by default the audio-scanning text, in gray 20-point system
 * type. The text is centered horizontally, but its drawing origin sits at half the view's height,
 * so it is not centered by its own height.
 */
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSGraphics;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableAttributedString;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;

public class NSMessageView extends NSView {
    public NSMessageView () {
    }

    public NSMessageView (NSRect rect) {
        super (rect);
        message = NSBundle.localizedString("Scanning Audio System...");          
    }

    public void drawRect(NSRect aRect) {		  
        // The attributed string and its size are rebuilt on each draw, so a changed message shows
        // at the next redraw.
        NSMutableAttributedString attributedString = new NSMutableAttributedString(message, smMessageFontAttributes);
        NSSize theSize = NSGraphics.sizeOfAttributedString(attributedString);
        NSGraphics.drawAttributedString (attributedString, 
            new NSPoint((bounds().width() - theSize.width()) * 0.5f, bounds().height() * 0.5f));
    }	
    
    
    /**
     * Package-visible and read on every drawRect; the no-argument constructor leaves it unset.
     */
    String message;
    /**
     * fontName is not used in drawing; the text takes its font from smMessageFontAttributes.
     */
    static String fontName = "Helvetica";
    
    private static final NSDictionary smMessageFontAttributes = new NSDictionary(new Object[] { NSFont.systemFontOfSize(20.0f), NSColor.colorWithCalibratedWhite(0.35f, 1.0f) }, new Object[] { "NSFont", "NSColor" });
}
