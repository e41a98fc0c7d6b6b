// Stand-in for Cocoa-Java's NSArray: an immutable list of objects.
package com.apple.cocoa.foundation;

import java.util.Arrays;
import java.util.List;

public class NSArray {
    private final List<Object> objects;

    public NSArray(Object object) { objects = List.of(object); }
    public NSArray(Object[] objects) { this.objects = Arrays.asList(objects.clone()); }
    public int count() { return objects.size(); }
    public Object objectAtIndex(int index) { return objects.get(index); }
    /**
     * Prints [a, b]; Cocoa's NSArray prints parentheses.
     */
    public String toString() { return objects.toString(); }
}
