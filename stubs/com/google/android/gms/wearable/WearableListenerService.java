// Stands in for play-services-wearable's WearableListenerService: a plain Service whose callbacks the
// Wearable service (here the host, through WearableHost's events) calls with data, message and capability changes.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
    }
}
