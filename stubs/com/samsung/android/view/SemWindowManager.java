// Stands in for the watch maker's platform class SemWindowManager (com.samsung.android.view): lets an activity take system
// keys (power, stem) for itself. Here it records which component holds each key, to answer a give-back.
package com.samsung.android.view;

import android.content.ComponentName;
import java.util.HashMap;
import java.util.Map;

public class SemWindowManager {
    private static final SemWindowManager instance = new SemWindowManager();
    private final Map<Integer, ComponentName> holders = new HashMap<>();

    private SemWindowManager() {
    }

    public static SemWindowManager getInstance() {
        return instance;
    }

    /** Takes the key for the component, or gives it back; returns false when giving back a key the component does not hold. */
    public synchronized boolean requestSystemKeyEvent(int keyCode, ComponentName componentName, boolean request) {
        if (request) {
            holders.put(keyCode, componentName);
            return true;
        }
        return holders.remove(keyCode, componentName);
    }
}
