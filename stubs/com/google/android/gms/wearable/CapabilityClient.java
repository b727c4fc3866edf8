// Stands in for play-services-wearable's CapabilityClient: looks up the capabilities WearableHost gave the phone.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CapabilityClient {
    public static final int FILTER_REACHABLE = 1;

    CapabilityClient() {
    }

    public Task<CapabilityInfo> getCapability(String name, int nodeFilter) {
        return Tasks.forResult(new CapabilityInfo(name, WearableHost.capabilityNodes(name)));
    }
}
