/*
 * Keeps the watch's alarms in memory as one full list, plus a split into a single optional bedtime
 * alarm and the remaining alarms. The lists are filled either from a JSON string kept in
 * preferences or from Wearable Data Layer items under "/c_alarm/item". Each loader builds new
 * lists and then assigns data and alarmList. loadFromDataLayer runs the Data Layer read on an IO
 * coroutine, using two volatile flags so that only one load runs at a time and a request made
 * during a load causes one more pass. After each Data Layer pass, CAlarmProvider.alarmListUpdated
 * is called.
 */
package com.samsung.android.watch.alarm.model

import android.content.Context
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataItemBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable
import com.samsung.android.watch.alarm.sync.DataLayerUtil
import com.samsung.android.watch.alarm.util.Logger
import java.util.concurrent.TimeUnit
import kotlin.jvm.Volatile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object CAlarmList {
    private const val TAG = "CAlarmList"

    /**
     * Every parsed alarm, the bedtime one included, in input order; listToString and so the cache
     * write this list.
     */
    var data: ArrayList<CAlarmItemModel> = arrayListOf()
    var alarmList:ArrayList<CAlarmItemModel> = arrayListOf()
        private set
    var bedtimeAlarm:CAlarmItemModel? = null
        private set

    /**
     * Each item becomes its JSON text, so the result is a JSON array of strings, which
     * stringToList reads back with getString.
     */
    fun listToString(): String {
        val strArray = arrayListOf<String>()
        for (item in data) {
            strArray.add(item.toJSON().toString())
        }
        return org.json.JSONArray(strArray).toString()
    }

    /**
     * If parsing throws partway, the items read before the failure are kept and the rest are
     * dropped; input that fails before the first item leaves both lists empty and bedtimeAlarm
     * null.
     */
    fun stringToList(data: String?) {
        val localList:ArrayList<CAlarmItemModel> = arrayListOf()
        val singleList:ArrayList<CAlarmItemModel> = arrayListOf()
        bedtimeAlarm = null
        try {
            val jsonArray = org.json.JSONArray(data)
            for (i in 0 until jsonArray.length()) {
                val item = jsonArray.getString(i)
                val itemModel = CAlarmItemModel.fromJson(item)
                Logger.i(TAG, "stringToList item=$itemModel")
                // If several items are bedtime alarms, the last one wins; a bedtime item still
                // goes into data but never into alarmList.
                if (itemModel.isBedtimeAlarm) {
                    bedtimeAlarm = itemModel
                }else {
                    singleList.add(itemModel)
                }
                localList.add(itemModel)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "stringToList Exception=$e")
        }
        this@CAlarmList.data = localList
        this@CAlarmList.alarmList = singleList
    }


    fun saveToCache(context: Context) {
        val jsonArrayString = this@CAlarmList.listToString()
        AlarmPreferenceManager.saveAlarmList(context, jsonArrayString)
    }

    fun loadFromCache(context: Context) {
        val jsonArrayString = AlarmPreferenceManager.getAlarmList(context)
        this@CAlarmList.stringToList(jsonArrayString)
        Logger.i(TAG, "loadFromCache")
    }

    /**
     * Set when a load is requested while one is running, and cleared when the helper starts the
     * extra pass.
     */
    @Volatile
    private var reRunLoadFromDataLayer: Boolean = false
    fun setReRunLoadFromDataLayer(reRun: Boolean) {
        this@CAlarmList.reRunLoadFromDataLayer = reRun
        Logger.i(TAG, "reRunLoadFromDataLayer = ${this@CAlarmList.reRunLoadFromDataLayer}")
    }

    @Volatile
    private var loadFromDataLayerRunning: Boolean = false
    fun setLoadFromDataLayerRunning(running: Boolean) {
        loadFromDataLayerRunning = running
        Logger.i(TAG, "loadFromDataLayerRunning = $loadFromDataLayerRunning")
    }

    fun loadFromDataLayer(context: Context) {
        // The running flag is checked and set under the same lock the helper uses for its final
        // check, so a request cannot fall between that check and the clearing of the flag.
        synchronized(this) {
            if (loadFromDataLayerRunning) {
                // A load is already in progress; it will run once more when it finishes.
                this@CAlarmList.setReRunLoadFromDataLayer(true)
                return
            }
            this@CAlarmList.setLoadFromDataLayerRunning(true)
            CoroutineScope(Dispatchers.IO).launch { loadFromDataLayerHelper(context) }
        }
    }

    fun loadFromDataLayerHelper(context: Context) {
        val dataClient = Wearable.getDataClient(context)
        // FILTER_PREFIX returns every data item whose path starts with "/c_alarm/item".
        val task = dataClient.getDataItems(DataLayerUtil.createUri("/c_alarm/item"), DataClient.FILTER_PREFIX)
        val taskResultTimeout = 30L
        var dataItems: DataItemBuffer? = null
        try {
            // On a timeout or failure, dataItems stays null and the lists keep their old contents,
            // but the provider is still notified and the flag handling below still runs, so the
            // running flag is not left set.
            dataItems = Tasks.await(task, taskResultTimeout, TimeUnit.SECONDS)
        } catch (e: Exception) {
            Logger.e(TAG, "loadFromDataLayer Exception $e")
        }
        try {
            dataItems?.let { this@CAlarmList.loadFromItemBuffer(it) }
        } catch (e: Exception) {
            Logger.e(TAG, "loadFromDataLayer Exception $e")
        } finally {
            // The buffer is released in finally even when parsing throws.
            dataItems?.release()
        }

        CAlarmProvider.alarmListUpdated()
        synchronized(this) {
            if (this@CAlarmList.reRunLoadFromDataLayer) {
                this@CAlarmList.setReRunLoadFromDataLayer(false)
                // The extra pass keeps loadFromDataLayerRunning true, so requests made during it
                // set the rerun flag again instead of starting a parallel load.
                CoroutineScope(Dispatchers.IO).launch { loadFromDataLayerHelper(context) }
            }else {
                this@CAlarmList.setLoadFromDataLayerRunning(false)
            }
        }
    }

    fun loadFromItemBuffer(dataItems: DataItemBuffer) {
        val localList:ArrayList<CAlarmItemModel> = arrayListOf()
        val singleList:ArrayList<CAlarmItemModel> = arrayListOf()
        bedtimeAlarm = null
        for (item in dataItems) {
            val uri = item.uri.toString()
            if (uri.contains("/c_alarm/item")) {
                val dataMapItem = DataMapItem.fromDataItem(item.freeze())
                // Each item stores its alarm JSON under the key "alarmItem", in the same format
                // that stringToList parses.
                val data = dataMapItem.dataMap.getString("alarmItem")
                val itemModel = CAlarmItemModel.fromJson(data)
                if (itemModel.isBedtimeAlarm) {
                    bedtimeAlarm = itemModel
                } else {
                    singleList.add(itemModel)
                }
                localList.add(itemModel)
            }
        }
        Logger.i(TAG, "loadFromItemBuffer mAlarmList.size=${alarmList.size} bedtime exists=${bedtimeAlarm != null}")
        this@CAlarmList.data = localList
        this@CAlarmList.alarmList = singleList
    }

}
