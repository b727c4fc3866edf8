// Stands in for the watch maker's platform class SemCscFeature (com.samsung.android.feature): the device's country/carrier
// feature table. The host fills it with set(); a key never set reads as false or "".
package com.samsung.android.feature;

import java.util.HashMap;
import java.util.Map;

public class SemCscFeature {
    private static final SemCscFeature instance = new SemCscFeature();
    private final Map<String, String> features = new HashMap<>();

    private SemCscFeature() {
    }

    public static SemCscFeature getInstance() {
        return instance;
    }

    public synchronized boolean getBoolean(String key) {
        return Boolean.parseBoolean(features.get(key));
    }

    public synchronized String getString(String key) {
        String value = features.get(key);
        return value == null ? "" : value;
    }

    /** Host side: sets a feature ("true"/"false" for boolean ones); null removes it. */
    public synchronized void set(String key, String value) {
        if (value == null) {
            features.remove(key);
        } else {
            features.put(key, value);
        }
    }

    public synchronized void clear() {
        features.clear();
    }
}
