// Stands in for play-services-wearable's Node: a device of the Wearable network (this watch or the paired phone).
package com.google.android.gms.wearable;

public class Node {
    private final String id;
    private final String displayName;
    private final boolean nearby;

    Node(String id, String displayName, boolean nearby) {
        this.id = id;
        this.displayName = displayName;
        this.nearby = nearby;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isNearby() {
        return nearby;
    }

    @Override
    public String toString() {
        return "Node{" + displayName + ", id=" + id + ", nearby=" + nearby + "}";
    }
}
