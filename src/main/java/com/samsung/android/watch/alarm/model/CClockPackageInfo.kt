/*
 * Keeps the clock package details that CAlarmProvider uses to decide whether the clock app is
 * installed and whether wake-up editing is supported. The value starts as a default
 * ClockPackageInfo. It can be replaced from a JSON string in preferences or from the Wearable data
 * item at the clockpackage_info path, and it is cached back as JSON.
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
import com.samsung.android.watch.alarm.sync.model.ClockPackageInfo
import com.samsung.android.watch.alarm.util.Logger

import java.util.concurrent.TimeUnit

object CClockPackageInfo {
    /**
     * The init block assigns this at once, so getData never reads an uninitialised lateinit
     * property.
     */
    private lateinit var data: ClockPackageInfo

    init {
        data = ClockPackageInfo()
    }

    fun getData() : ClockPackageInfo {
        return data
    }

    fun saveToCache(context: Context) {
        AlarmPreferenceManager.saveClockPackageInfo(context, data.toJSON().toString())
    }

    fun loadFromCache(context: Context) {
        val dataString = AlarmPreferenceManager.getClockPackageInfo(context)
        // When nothing is stored or parsing yields null, the current value is kept rather than
        // cleared.
        val data = if (dataString != null) ClockPackageInfo.fromJSON(dataString) else null
        if (data != null) {
            this.data = data
        }
        Logger.i("CClockPackageInfo", "loadFromCache data=" + this.data)
    }

    fun loadFromDataLayer(context: Context) {
        val uri = DataLayerUtil.createUri("/c_alarm/clockpackage_info")
        val task = Wearable.getDataClient(context).getDataItems(uri, DataClient.FILTER_LITERAL)
        var items: DataItemBuffer? = null
        try {
            // Blocks for up to 30 seconds; a timeout or error is logged and leaves data unchanged,
            // and release in finally frees the buffer either way.
            items = Tasks.await<DataItemBuffer>(task, 30, TimeUnit.SECONDS)
            for (item in items) {
                loadFromItem(item)
            }
        } catch (e: Exception) {
            Logger.e("CClockPackageInfo", "loadFromDataLayer " + e)
        } finally {
            items?.release()
        }
    }

    /**
     * Loads the clock package info from item.
     *
     * @param item the data item holding the clock package info
     */
    @Synchronized fun loadFromItem(item: DataItem) {
        val dataMapItem = DataMapItem.fromDataItem(item.freeze())
        val map = dataMapItem.dataMap

        data = ClockPackageInfo.get(map)
        Logger.i("CClockPackageInfo", "loadFromItem data=" + data)
    }

}
