// Stands in for play-services-wearable's DataMapItem: a data item read as a DataMap.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataMapItem {
    private final DataItem item;

    private DataMapItem(DataItem item) {
        this.item = item;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(item);
    }

    public Uri getUri() {
        return item.getUri();
    }

    public DataMap getDataMap() {
        return item.dataMap;
    }
}
