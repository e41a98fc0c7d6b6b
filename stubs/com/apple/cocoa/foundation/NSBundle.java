// Stand-in for Cocoa-Java's NSBundle: the main bundle is the program's resources on the class path; other bundles are folders.
package com.apple.cocoa.foundation;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;

public class NSBundle {
    private static final NSBundle mainBundle = new NSBundle(null);
    private final File path;

    private NSBundle(File path) { this.path = path; }

    public static NSBundle mainBundle() { return mainBundle; }

    /** The bundle at this path, or null where nothing exists. */
    public static NSBundle bundleWithPath(String path) {
        File folder = new File(path);
        return folder.exists() ? new NSBundle(folder) : null;
    }

    /** No strings tables ship, so every key is its own translation. */
    public static String localizedString(String key) { return key; }

    /** A file path of the named resource, or null. */
    public String pathForResource(String name, String type) {
        String file = type == null || type.isEmpty() ? name : name + "." + type;
        if (path != null) {
            File f = new File(path, file);
            return f.exists() ? f.getPath() : null;
        }
        // The main bundle looks on the class path, not in a Resources folder as Cocoa's does;
        // resources inside a jar give null.
        URL url = NSBundle.class.getClassLoader().getResource(file);
        if (url == null || !"file".equals(url.getProtocol())) return null;
        try {
            return new File(url.toURI()).getPath();
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /** The bundle's Info.plist dictionary (Contents/Info.plist or Info.plist), or null. */
    public NSDictionary infoDictionary() {
        if (path == null) return null;
        for (String name : new String[] { "Contents/Info.plist", "Resources/Info.plist", "Info.plist" }) {
            File f = new File(path, name);
            if (f.isFile()) {
                try {
                    Object plist = NSPropertyListSerialization.propertyListFromString(Files.readString(f.toPath()));
                    if (plist instanceof NSDictionary) return (NSDictionary) plist;
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
