/*
 * Holds the alarm sort-order value as an Int that starts at 1, which CAlarmProvider reads when
 * sorting the alarm list. The value is filled from the preference cache or from the Wearable data
 * item at the sort_order path. saveToCache writes it back to preferences.
 */
package com.samsung.android.watch.alarm.model

import android.content.Context

import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataItemBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable
import com.samsung.android.watch.alarm.sync.DataLayerUtil
import com.samsung.android.watch.alarm.sync.model.SortOrderItem
import com.samsung.android.watch.alarm.util.Logger

import java.util.concurrent.TimeUnit

object CAlarmSortOrder {
    private var data = 1

    fun getData() : Int {
        return data
    }

    fun saveToCache(context: Context) {
        AlarmPreferenceManager.saveSortOrder(context, data)
    }

    fun loadFromCache(context: Context) {
        data = AlarmPreferenceManager.getSortOrder(context)
        Logger.i("CAlarmSortOrder", "loadFromCache data=$data")
    }

    /**
     * Waits at most 30 seconds, and on a timeout or any failure it logs and keeps the previous
     * value. Each returned item overwrites the value, so the last one wins, and the buffer is
     * released in every case.
     */
    fun loadFromDataLayer(context: Context) {
        val uri = DataLayerUtil.createUri("/c_alarm/sort_order")
        val task = Wearable.getDataClient(context).getDataItems(uri, DataClient.FILTER_LITERAL)
        var items: DataItemBuffer? = null
        try {
            items = Tasks.await(task, 30, TimeUnit.SECONDS)
            for (item in items) {
                loadFromItem(item)
            }
        } catch (e: Exception) {
            Logger.e("CAlarmSortOrder", "loadFromDataLayer $e")
        } finally {
            items?.release()
        }
    }

    /**
     * Loads the sort order from item.
     *
     * @param item the data item holding the sort order
     */
    @Synchronized fun loadFromItem(item: DataItem) {
        Logger.i("CAlarmSortOrder", "loadFromItem")

        // freeze takes a stable copy, so the map stays readable after the buffer is released.
        val dataMapItem = DataMapItem.fromDataItem(item.freeze())
        val map = dataMapItem.dataMap

        data = SortOrderItem.getSortOrderType(map)
        Logger.i("CAlarmSortOrder", "loadFromItem data=$data")
    }
}
