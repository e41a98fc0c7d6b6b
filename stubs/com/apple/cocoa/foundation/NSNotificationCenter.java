// Stand-in for Cocoa-Java's NSNotificationCenter: dispatches to observers by name and/or object, null matching any.
package com.apple.cocoa.foundation;

import java.util.ArrayList;
import java.util.List;

public class NSNotificationCenter {
    private static final NSNotificationCenter defaultCenter = new NSNotificationCenter();
    /**
     * Entries are never removed; Cocoa lets observers leave with removeObserver.
     */
    private final List<Object[]> observers = new ArrayList<>();   // { observer, selector, name, object }

    public static NSNotificationCenter defaultCenter() { return defaultCenter; }

    public void addObserver(Object observer, NSSelector selector, String name, Object object) {
        observers.add(new Object[] { observer, selector, name, object });
    }

    public void postNotification(String name, Object object) { postNotification(name, object, null); }

    public void postNotification(String name, Object object, NSDictionary userInfo) {
        NSNotification notification = new NSNotification(name, object, userInfo);
        for (Object[] o : new ArrayList<>(observers)) {
            if ((o[2] == null || o[2].equals(name)) && (o[3] == null || o[3] == object))
                ((NSSelector) o[1]).invoke(o[0], new Object[] { notification });
        }
    }
}
