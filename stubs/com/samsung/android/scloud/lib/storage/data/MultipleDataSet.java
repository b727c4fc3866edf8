// Stands in for the cloud backup SDK's record MultipleDataSet: one backed-up record with its key (its time is not kept).
package com.samsung.android.scloud.lib.storage.data;

import org.json.JSONObject;

public class MultipleDataSet {
    private final String key;
    private final JSONObject record;

    public MultipleDataSet(String key, long timestamp, JSONObject record) {
        this.key = key;
        this.record = record;
    }

    public String getKey() {
        return key;
    }

    public JSONObject getRecord() {
        return record;
    }
}
