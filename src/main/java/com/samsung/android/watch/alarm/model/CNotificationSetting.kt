/*
 * Keeps one in-memory notification flag for this watch, true by default, and moves it between a
 * local preference cache and the Wearable data layer. loadFromDataLayer fetches the items at the
 * noti_map path and passes each one to loadFromItem, which parses nested JSON and keeps the entry
 * for the local node id. saveToCache and loadFromCache copy the flag to and from
 * AlarmPreferenceManager.
 */
package com.samsung.android.watch.alarm.model

import android.content.Context

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataItemBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable
import com.samsung.android.watch.alarm.sync.DataLayerUtil
import com.samsung.android.watch.alarm.util.Logger

import java.util.HashMap
import java.util.concurrent.TimeUnit

import org.json.JSONObject

object CNotificationSetting {
    var data = true
        private set

    fun saveToCache(context: Context) {
        AlarmPreferenceManager.saveGWNotiSettings(context, data)
    }

    fun loadFromCache(context: Context) {
        data = AlarmPreferenceManager.getGWNotiSettings(context)
        Logger.i("CNotificationSetting", "loadFromCache data=$data")
    }

    fun loadFromDataLayer(context: Context) {
        var buffer: DataItemBuffer? = null
        try {
            val dataItemTask: Task<DataItemBuffer> = Wearable.getDataClient(context).getDataItems(
                DataLayerUtil.createUri(
                    "/c_alarm/noti_map"
                ), DataClient.FILTER_LITERAL
            )
            // Blocks the calling thread for up to 30 seconds. A timeout or any failure ends in the
            // catch below and leaves data unchanged.
            buffer = Tasks.await(dataItemTask, 30L, TimeUnit.SECONDS)
            for (item: DataItem in buffer) {
                loadFromItem(item, DataLayerUtil.getLocalNodeId(context))
            }
        } catch (e: Exception) {
            Logger.e("CNotificationSetting", "loadFromDataLayer $e")
        } finally {
            buffer?.release()
        }
    }

    @Synchronized
    fun loadFromItem(item: DataItem, localNodeId: String?) {
        val map: MutableMap<String, Boolean> = HashMap<String, Boolean>()
        val dataMapItem = DataMapItem.fromDataItem(item.freeze())
        val notificationData = dataMapItem.dataMap.getString("noti_data")
        // noti_data must hold JSON whose noti_map field is itself a JSON string of node ids to
        // booleans. A missing key or bad JSON throws out of this method.
        val jsonObject = JSONObject(notificationData)
        val notificationMap = JSONObject(jsonObject.getString("noti_map"))
        for (key in notificationMap.keys()) {
            map[key] = notificationMap.getBoolean(key)
            Logger.i(
                "CNotificationSetting",
                "Notification setting for id=" + key + " status=" + notificationMap.getBoolean(key)
            )
        }
        Logger.i(
            "CNotificationSetting",
            "loadFromItem data=$data localNodeId=$localNodeId"
        )
        // A node id absent from the map, or a null id, falls back to true. With several items, the
        // last one processed decides.
        this.data = map[localNodeId] ?: true
    }
}
