// Stand-in for Cocoa-Java's NSObject: the root object, nothing more.
package com.apple.cocoa.foundation;

public class NSObject implements Cloneable {
    public NSObject() {
    }
}
