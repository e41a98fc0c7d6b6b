// Stand-in for Cocoa-Java's NSUserDefaults: registered defaults under values kept in a property-list file under user.home.
package com.apple.cocoa.foundation;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class NSUserDefaults {
    private static NSUserDefaults standardUserDefaults;
    private final Map<Object, Object> registered = new LinkedHashMap<>();
    private final Map<Object, Object> values = new LinkedHashMap<>();
    private final Path file = Path.of(System.getProperty("user.home"), "Library", "Preferences", "user-defaults.plist");

    public static synchronized NSUserDefaults standardUserDefaults() {
        if (standardUserDefaults == null) standardUserDefaults = new NSUserDefaults();
        return standardUserDefaults;
    }

    private NSUserDefaults() {
        try {
            Object stored = NSPropertyListSerialization.propertyListFromString(Files.readString(file));
            if (stored instanceof NSDictionary) values.putAll(((NSDictionary) stored).map);
        } catch (IOException e) {
            // nothing stored yet
        }
    }

    public void registerDefaults(NSDictionary defaults) { registered.putAll(defaults.map); }

    public Object objectForKey(String key) { return values.containsKey(key) ? values.get(key) : registered.get(key); }

    /** 0 when the key is unset or holds no number. */
    public int integerForKey(String key) {
        Object value = objectForKey(key);
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setIntegerForKey(int value, String key) { setObjectForKey(Integer.valueOf(value), key); }

    public void setObjectForKey(Object value, String key) {
        // Writes the whole file on every set, unlike Cocoa, whose setObjectForKey only changes the
        // value in memory and saves it later or on synchronize.
        values.put(key, value);
        synchronize();
    }

    public boolean synchronize() {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, NSPropertyListSerialization.stringFromPropertyList(values), StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
