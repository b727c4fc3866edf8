/*
 * Holds a package's install flag, two version codes and last sync time, filled either from a Data
 * Layer DataMap or from a JSON string. Both readers and toJSON use the same short keys, so JSON
 * written by toJSON can be read back by fromJSON. Fields start at -1 until a reader sets them.
 */
package com.samsung.android.watch.alarm.sync.model

import com.google.android.gms.wearable.DataMap
import org.json.JSONObject

class ClockPackageInfo {

    var isInstalled: Boolean = false
    var versionCode: Int = -1
    var longVersionCode: Long = -1
    var lastSyncTime: Long = -1

    companion object {

        /**
         * DataMap getters return false or 0 for a missing key. This never throws, but a missing
         * key replaces the -1 default with 0.
         */
        fun get(dataMap: DataMap): ClockPackageInfo {
            return ClockPackageInfo().apply {
                isInstalled = dataMap.getBoolean("install")
                versionCode = dataMap.getInt("v")
                longVersionCode = dataMap.getLong("long_v")
                lastSyncTime = dataMap.getLong("last_sync_t")
            }
        }

        /**
         * Unlike get, a missing key here throws JSONException.
         */
        fun fromJSON(jsonString: String): ClockPackageInfo {
            val json = JSONObject(jsonString)
            return ClockPackageInfo().apply {
                isInstalled = json.getBoolean("install")
                versionCode = json.getInt("v")
                longVersionCode = json.getLong("long_v")
                lastSyncTime = json.getLong("last_sync_t")
            }
        }
    }

    @Suppress("unused")
    fun toJSON(): Any {
        val jsonObject = JSONObject()

        jsonObject.put("install", isInstalled)
        jsonObject.put("v", versionCode)
        jsonObject.put("long_v", longVersionCode)
        jsonObject.put("last_sync_t", lastSyncTime)

        return jsonObject
    }


    override fun toString(): String {
        return "ClockPackageInfo(isInstalled=$isInstalled, versionCode=$versionCode, longVersionCode=$longVersionCode, lastSyncTime=$lastSyncTime)"
    }
}
