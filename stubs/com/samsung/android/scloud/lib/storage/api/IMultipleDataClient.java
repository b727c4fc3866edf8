// Stands in for the cloud backup SDK's interface IMultipleDataClient: the calls the cloud backup host makes
// on an app's backup task (prepare, list keys, read records to back up, write restored records, complete).
package com.samsung.android.scloud.lib.storage.api;

import android.content.Context;
import com.samsung.android.scloud.lib.storage.data.MultipleDataSet;
import java.util.List;
import java.util.Map;

public interface IMultipleDataClient {
    int prepare(Context context, String type);

    Map<String, Long> getKeyMap(Context context);

    List<MultipleDataSet> getData(Context context, List<String> keys);

    Map<String, String> getDownloadPathMap(Context context, List<MultipleDataSet> dataSet);

    boolean setData(Context context, List<MultipleDataSet> dataSet);

    void complete(Context context, String type);
}
