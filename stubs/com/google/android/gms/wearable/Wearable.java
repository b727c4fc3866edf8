// Stands in for play-services-wearable's Wearable: the entry point that hands out the data layer clients.
package com.google.android.gms.wearable;

import android.content.Context;

public final class Wearable {
    private Wearable() {
    }

    public static DataClient getDataClient(Context context) {
        return new DataClient();
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient();
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient();
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient();
    }
}
