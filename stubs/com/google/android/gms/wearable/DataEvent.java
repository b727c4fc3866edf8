// Stands in for play-services-wearable's DataEvent: one data item that changed.
package com.google.android.gms.wearable;

public class DataEvent {
    private final DataItem dataItem;

    DataEvent(DataItem dataItem) {
        this.dataItem = dataItem;
    }

    public DataItem getDataItem() {
        return dataItem;
    }

    public DataEvent freeze() {
        return this;
    }
}
