// Stands in for play-services-wearable's CapabilityInfo: a capability name and the nodes that offer it.
package com.google.android.gms.wearable;

import java.util.Set;

public class CapabilityInfo {
    private final String name;
    private final Set<Node> nodes;

    CapabilityInfo(String name, Set<Node> nodes) {
        this.name = name;
        this.nodes = nodes;
    }

    public String getName() {
        return name;
    }

    public Set<Node> getNodes() {
        return nodes;
    }
}
