// Stands in for play-services-wearable's DataClient: reads the data items kept by WearableHost.
package com.google.android.gms.wearable;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DataClient {
    public static final int FILTER_LITERAL = 0;
    public static final int FILTER_PREFIX = 1;

    DataClient() {
    }

    /** A URI without authority matches items from every node; the path is compared literally or as a prefix. */
    public Task<DataItemBuffer> getDataItems(Uri uri, int filterType) {
        return Tasks.forResult(new DataItemBuffer(WearableHost.findItems(uri, filterType)));
    }
}
