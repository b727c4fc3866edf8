// Stands in for the analytics SDK's SamsungAnalytics: instead of uploading, it writes each log it is sent
// to android.util.Log and keeps the last MAX_LOGS of them, which the host reads with getLogs().
package com.samsung.context.sdk.samsunganalytics;

import android.app.Application;
import android.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SamsungAnalytics {
    private static final String TAG = "SamsungAnalytics";
    private static final int MAX_LOGS = 100;
    private static final SamsungAnalytics instance = new SamsungAnalytics();
    private static final List<Map<String, String>> logs = new ArrayList<>();
    private static volatile Configuration configuration;

    private SamsungAnalytics() {
    }

    public static SamsungAnalytics setConfiguration(Application application, Configuration config) {
        configuration = config;
        return instance;
    }

    public static SamsungAnalytics getInstance() {
        return instance;
    }

    public void sendLog(Map<String, String> log) {
        Configuration config = configuration;
        Log.i(TAG, "tid=" + (config == null ? null : config.getTrackingId()) + " " + log);
        synchronized (logs) {
            logs.add(new HashMap<>(log));
            if (logs.size() > MAX_LOGS) {
                logs.remove(0);
            }
        }
    }

    /** Host side: the logs sent so far, oldest first. */
    public static List<Map<String, String>> getLogs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    public static void clearLogs() {
        synchronized (logs) {
            logs.clear();
        }
    }
}
