// Stand-in for Cocoa-Java's NSPasteboard: keeps in memory what was declared and set.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import java.util.HashMap;
import java.util.Map;

public class NSPasteboard {
    private static final NSPasteboard generalPasteboard = new NSPasteboard();
    private final Map<String, String> contents = new HashMap<>();
    private int changeCount;

    public static NSPasteboard generalPasteboard() { return generalPasteboard; }

    /** Clears the earlier contents and declares the types that may be set. */
    public int declareTypes(NSArray types, Object owner) {
        contents.clear();
        for (int i = 0; i < types.count(); i++) contents.put((String) types.objectAtIndex(i), null);
        return ++changeCount;
    }

    public boolean setStringForType(String string, String type) {
        if (!contents.containsKey(type)) return false;
        contents.put(type, string);
        return true;
    }

    public String stringForType(String type) { return contents.get(type); }
}
