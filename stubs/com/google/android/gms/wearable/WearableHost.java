// Host side of the Wearable data layer stand-in: plays the watch's Wearable service and the paired phone.
// Tests and examples put data items and send messages as the phone would, deliver the events to a
// WearableListenerService, and read what the watch sent. State is process-wide; reset() clears it.
package com.google.android.gms.wearable;

import android.net.Uri;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WearableHost {
    public static final String WATCH_NODE_ID = "watch";
    public static final String PHONE_NODE_ID = "phone";

    private static final Node watch = new Node(WATCH_NODE_ID, "Watch", true);
    private static final Map<Uri, DataItem> items = new LinkedHashMap<>();
    private static final Set<String> phoneCapabilities = new LinkedHashSet<>();
    private static final Map<String, List<MessageEvent>> sent = new LinkedHashMap<>();
    private static Node phone = new Node(PHONE_NODE_ID, "Phone", false);
    private static boolean phoneConnected;
    private static int nextRequestId = 1;

    private WearableHost() {
    }

    public static synchronized void reset() {
        items.clear();
        phoneCapabilities.clear();
        sent.clear();
        phone = new Node(PHONE_NODE_ID, "Phone", false);
        phoneConnected = false;
        nextRequestId = 1;
    }

    public static synchronized void connectPhone(boolean nearby) {
        phone = new Node(PHONE_NODE_ID, "Phone", nearby);
        phoneConnected = true;
    }

    public static synchronized void disconnectPhone() {
        phoneConnected = false;
    }

    /** Stores the map at wear://phone/path as the phone would, and returns the event buffer to deliver to onDataChanged. */
    public static synchronized DataEventBuffer putDataItem(String path, DataMap map) {
        Uri uri = new Uri.Builder().scheme("wear").authority(PHONE_NODE_ID).path(path).build();
        DataItem item = new DataItem(uri, map);
        items.put(uri, item);
        List<DataEvent> events = new ArrayList<>();
        events.add(new DataEvent(item));
        return new DataEventBuffer(events);
    }

    /** Removes the item at wear://phone/path as the phone would, and returns the event buffer for its address to deliver to onDataChanged. */
    public static synchronized DataEventBuffer deleteDataItem(String path) {
        Uri uri = new Uri.Builder().scheme("wear").authority(PHONE_NODE_ID).path(path).build();
        items.remove(uri);
        List<DataEvent> events = new ArrayList<>();
        events.add(new DataEvent(new DataItem(uri, new DataMap())));
        return new DataEventBuffer(events);
    }

    /** A message from the phone to the watch, to deliver to onMessageReceived. */
    public static synchronized MessageEvent messageToWatch(String path, byte[] data) {
        return new MessageEvent(nextRequestId++, path, data, PHONE_NODE_ID);
    }

    /** Offers or withdraws a capability on the phone, and returns its reachable nodes to deliver to onCapabilityChanged. */
    public static synchronized CapabilityInfo setPhoneCapability(String name, boolean offered) {
        if (offered) {
            phoneCapabilities.add(name);
        } else {
            phoneCapabilities.remove(name);
        }
        return new CapabilityInfo(name, capabilityNodes(name));
    }

    /** Messages the watch sent to the node, oldest first. */
    public static synchronized List<MessageEvent> getSentMessages(String nodeId) {
        List<MessageEvent> list = sent.get(nodeId);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    static synchronized List<DataItem> findItems(Uri uri, int filter) {
        List<DataItem> found = new ArrayList<>();
        String path = uri.getPath() == null ? "" : uri.getPath();
        for (DataItem item : items.values()) {
            Uri itemUri = item.getUri();
            if (uri.getAuthority() != null && !uri.getAuthority().equals(itemUri.getAuthority())) {
                continue;
            }
            if (filter == DataClient.FILTER_PREFIX ? itemUri.getPath().startsWith(path) : itemUri.getPath().equals(path)) {
                found.add(item);
            }
        }
        return found;
    }

    static synchronized List<Node> connectedNodes() {
        List<Node> nodes = new ArrayList<>();
        if (phoneConnected) {
            nodes.add(phone);
        }
        return nodes;
    }

    static Node localNode() {
        return watch;
    }

    /** Returns the request id, or -1 when the node is not connected. */
    static synchronized int recordMessage(String nodeId, String path, byte[] data) {
        if (!phoneConnected || !PHONE_NODE_ID.equals(nodeId)) {
            return -1;
        }
        MessageEvent message = new MessageEvent(nextRequestId++, path, data, WATCH_NODE_ID);
        List<MessageEvent> list = sent.get(nodeId);
        if (list == null) {
            list = new ArrayList<>();
            sent.put(nodeId, list);
        }
        list.add(message);
        return message.getRequestId();
    }

    /** The phone's nodes offering the capability while it is connected (only FILTER_REACHABLE is stood in for). */
    static synchronized Set<Node> capabilityNodes(String name) {
        Set<Node> nodes = new LinkedHashSet<>();
        if (phoneCapabilities.contains(name) && phoneConnected) {
            nodes.add(phone);
        }
        return nodes;
    }
}
