// Stand-in for Cocoa-Java's NSResponder: events not handled here travel to the next responder.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

public class NSResponder extends NSObject {
    private NSResponder nextResponder;

    public NSResponder nextResponder() { return nextResponder; }
    public void setNextResponder(NSResponder responder) { nextResponder = responder; }

    public void mouseDown(NSEvent event) { if (nextResponder() != null) nextResponder().mouseDown(event); }
    public void mouseDragged(NSEvent event) { if (nextResponder() != null) nextResponder().mouseDragged(event); }
    public void mouseUp(NSEvent event) { if (nextResponder() != null) nextResponder().mouseUp(event); }
    public void keyDown(NSEvent event) { if (nextResponder() != null) nextResponder().keyDown(event); }
}
