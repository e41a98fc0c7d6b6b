// Stand-in for Cocoa-Java's NSNotification: the object it is about.
package com.apple.cocoa.foundation;

public class NSNotification {
    private final Object object;

    /**
     * Name and userInfo are dropped; Cocoa keeps them.
     */
    public NSNotification(String name, Object object, NSDictionary userInfo) { this.object = object; }
    public Object object() { return object; }
}
