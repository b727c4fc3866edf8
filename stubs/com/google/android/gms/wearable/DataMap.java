// Stands in for play-services-wearable's DataMap: a typed key/value map carried by a data item.
package com.google.android.gms.wearable;

import java.util.HashMap;

/**
 * A value stored under another type makes these getters throw ClassCastException, unlike
 * play-services DataMap, which logs and returns the default.
 */
public class DataMap {
    private final HashMap<String, Object> values = new HashMap<>();

    public String getString(String key) {
        return (String) values.get(key);
    }

    public boolean getBoolean(String key) {
        Object v = values.get(key);
        return v != null && (Boolean) v;
    }

    public int getInt(String key) {
        Object v = values.get(key);
        return v == null ? 0 : (Integer) v;
    }

    public long getLong(String key) {
        Object v = values.get(key);
        return v == null ? 0L : (Long) v;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
