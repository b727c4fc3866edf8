/*
 * Restores alarms from records in the format read by AlarmTizenBNRUtil, reusing all database
 * handling of AlarmBackupClientTask.
 */
package com.samsung.android.watch.alarm.backupRestore

import android.content.ContentValues
import android.content.Context

import org.json.JSONObject

class AlarmTizenBackupClientTask : AlarmBackupClientTask() {
    override val mTAG = "AlarmTizenBackupClientTask"

    override fun parseDataSetItem(context: Context, item: JSONObject): ContentValues {
        return AlarmTizenBNRUtil.parseTizenJSONObject(context, item)
    }

}
