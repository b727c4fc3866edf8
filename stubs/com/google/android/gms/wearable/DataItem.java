// Stands in for play-services-wearable's DataItem: the data map stored at a wear:// URI.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    private final Uri uri;
    final DataMap dataMap;

    DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }

    /** Items are never changed once stored (a new put makes a new item), so the frozen copy is the item itself. */
    public DataItem freeze() {
        return this;
    }
}
