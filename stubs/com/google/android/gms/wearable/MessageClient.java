// Stands in for play-services-wearable's MessageClient: messages the watch sends are recorded per node by WearableHost.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class MessageClient {
    MessageClient() {
    }

    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        int requestId = WearableHost.recordMessage(nodeId, path, data);
        if (requestId < 0) {
            return Tasks.forException(new IllegalStateException("Node not connected: " + nodeId));
        }
        return Tasks.forResult(requestId);
    }
}
