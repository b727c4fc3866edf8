/*
 * Converts alarm rows to JSON records for backup, and JSON records back to ContentValues for
 * restore. createJSONObject and parseJSONObject use the same keys, and both pass the ringtone
 * index through validateAlarmRingtoneIndex, so an index of -1 is resolved from the sound URI.
 */
package com.samsung.android.watch.alarm.backupRestore

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.samsung.android.watch.alarm.model.AlarmRingtoneManager
import com.samsung.android.watch.alarm.util.Logger

import org.json.JSONObject

class BackupRestoreUtil {

    companion object {

        /**
         * Gives the absolute path of alarm.db in the app's database directory.
         */
        fun getAlarmDBPath(context: Context): String {
            val dbDir = context.getDatabasePath("alarm.db")
            val dbPath = dbDir.path
            Logger.i("BackupRestoreUtil", "getAlarmDBPath () / dbPath = $dbPath")
            return dbPath
        }

        fun parseJSONObject(record: JSONObject, alarmRingtoneManager: AlarmRingtoneManager?): ContentValues {
            val cv = ContentValues()
            // The record carries no alarm name, so restored alarms always get an empty name.
            cv.put("name","")
            cv.put("active", record["activate"].toString().toInt())
            cv.put("createtime", record["create_time"].toString().toLong())
            cv.put("alerttime", record["alert_time"].toString().toLong())
            cv.put("repeattype", record["repeat_type"].toString().toLong())
            cv.put("alarmtime", record["alarm_time"].toString().toInt())
            cv.put("snzcount", record["snooze_done"].toString().toInt())
            cv.put("alarmuri", record["sound_uri"].toString())
            cv.put("vibrationpattern", (record["vibration_pattern"].toString().toInt()))
            cv.put("featuremask", record["feature_mask"].toString().toInt())
            cv.put("alarmtone", validateAlarmRingtoneIndex(record["alarm_sound_tone"].toString().toInt(), record["sound_uri"].toString(), alarmRingtoneManager))

            return cv
        }

        fun validateAlarmRingtoneIndex(alarmToneIndex:Int, toneUri:String, alarmRingtoneManager: AlarmRingtoneManager?): Int {
            var returnalarmToneIndex = alarmToneIndex

            // Only -1 triggers a lookup by URI; if the manager is null or the URI is unknown, the
            // index falls back to 0. For example, -1 with an unknown URI gives 0, while 3 stays 3.
            if (returnalarmToneIndex == -1) {
             returnalarmToneIndex = alarmRingtoneManager?.getRingtoneIndex(toneUri) ?: -1
                if (returnalarmToneIndex == -1) {
                    returnalarmToneIndex = 0
                }
            }
            return returnalarmToneIndex
        }

        fun createJSONObject(cursor: Cursor, alarmRingtoneManager: AlarmRingtoneManager?): JSONObject {
            val json = JSONObject()
            // The indices follow the column order of the table created in
            // AlarmBackupClientTask.prepare; columns 2 (createtime) and 8 (name) are not read, and
            // create_time is set to the backup time.
            json.put("id", cursor.getInt(0))
            json.put("activate", cursor.getInt(1))
            json.put("create_time", System.currentTimeMillis())
            json.put("alert_time", cursor.getLong(3))
            json.put("repeat_type", cursor.getLong(5))
            json.put("alarm_time", cursor.getInt(4))
            json.put("snooze_done", cursor.getInt(6))
            json.put("sound_uri", cursor.getString(7))
            json.put("vibration_pattern", cursor.getInt(9))
            json.put("feature_mask", cursor.getInt(10))
            val alarmToneIndex = cursor.getInt(11)
            val alarmSound = cursor.getString(7)
            json.put("alarm_sound_tone", validateAlarmRingtoneIndex(alarmToneIndex, alarmSound, alarmRingtoneManager))
            return json
        }
    }
}
