// Stands in for play-services-wearable's NodeClient: this watch and the phone nodes WearableHost has connected.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.List;

public class NodeClient {
    NodeClient() {
    }

    public Task<List<Node>> getConnectedNodes() {
        return Tasks.forResult(WearableHost.connectedNodes());
    }

    public Task<Node> getLocalNode() {
        return Tasks.forResult(WearableHost.localNode());
    }
}
