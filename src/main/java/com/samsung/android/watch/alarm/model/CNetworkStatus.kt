/*
 * Tracks, as one Boolean, whether any reachable node offering the c_alarm capability is nearby.
 * The flag starts false. It can be set directly, restored from preferences or refreshed with a
 * capability query, and CAlarmProvider combines it with the notification setting.
 */
package com.samsung.android.watch.alarm.model

import android.content.Context

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.Wearable
import com.samsung.android.watch.alarm.util.Logger

object CNetworkStatus {
    private var data = false

    fun getData() : Boolean {
        return data
    }

    fun setData(newVal: Boolean) {
        data = newVal
    }

    fun saveToCache(context: Context) {
        AlarmPreferenceManager.saveNetworkStatus(context, data)
    }

    fun loadFromCache(context: Context) {
        data = AlarmPreferenceManager.getNetworkStatus(context)
        Logger.i("CNetworkStatus", "loadFromCache data=$data")
    }

    fun loadFromDataLayer(context: Context) {
        try {
            val capsTask: Task<CapabilityInfo> = Wearable.getCapabilityClient(context)
                .getCapability("/c_alarm/capability", CapabilityClient.FILTER_REACHABLE)
            // Tasks.await without a timeout blocks until the query ends and throws if called on
            // the main thread; any failure leaves data unchanged.
            val capInfo = Tasks.await(capsTask)

            var nearby = false
            // ORs isNearby over the reachable nodes: with two nodes where one is nearby the result
            // is true, and with no nodes it stays false.
            for (node in capInfo.nodes) {
                nearby = nearby or node.isNearby
            }
            data = nearby
            Logger.i("CNetworkStatus", "loadFromDataLayer " + capInfo.name + " nodes=" + capInfo.nodes)
        } catch (exception: Exception) {
            Logger.e("CNetworkStatus", "loadFromDataLayer Exception=$exception")
        }
    }
}
