// Stand-in for the CoreAudio Java API's CAObject: every object gets a number that the stand-ins can resolve back.
package com.apple.audio;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class CAObject {
    private static final Map<Integer, WeakReference<CAObject>> objects = new HashMap<>();
    private static int nextID = 1;
    private final int id;

    protected CAObject() {
        synchronized (objects) {
            id = nextID++;
            if (id % 1024 == 0) objects.values().removeIf(r -> r.get() == null);
            objects.put(id, new WeakReference<>(this));
        }
    }

    /** 0 for null. */
    public static int ID(CAObject object) { return object == null ? 0 : object.id; }

    public static CAObject objectWithID(int id) {
        synchronized (objects) {
            WeakReference<CAObject> r = objects.get(id);
            return r == null ? null : r.get();
        }
    }
}
