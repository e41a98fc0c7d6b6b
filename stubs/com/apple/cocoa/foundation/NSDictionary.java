// Stand-in for Cocoa-Java's NSDictionary: an ordered, immutable key/value map.
package com.apple.cocoa.foundation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class NSDictionary {
    final Map<Object, Object> map = new LinkedHashMap<>();

    public NSDictionary(Object[] objects, Object[] keys) {
        // Null keys or values are stored, though Cocoa dictionaries hold none.
        for (int i = 0; i < keys.length; i++) map.put(keys[i], objects[i]);
    }
    NSDictionary(Map<?, ?> contents) { map.putAll(contents); }
    public Object objectForKey(Object key) { return map.get(key); }
    public Map<Object, Object> asMap() { return Collections.unmodifiableMap(map); }
    public String toString() { return map.toString(); }
}
