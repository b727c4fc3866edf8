/*
 * Connects the alarm SQLite database to the cloud client interface IMultipleDataClient for both
 * backup and restore. prepare must run first, because every other method works through the
 * database handle it opens. For backup, getKeyMap lists the row ids and getData turns the
 * requested rows into JSON records. For restore, setData inserts parsed records, then complete
 * deletes the alarms that were there before and sends a broadcast. setData and complete share the
 * inserted ids and count, and complete clears that state and closes the database.
 */
package com.samsung.android.watch.alarm.backupRestore

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException

import com.samsung.android.scloud.lib.storage.api.IMultipleDataClient
import com.samsung.android.scloud.lib.storage.data.MultipleDataSet
import com.samsung.android.watch.alarm.model.AlarmRingtoneManager
import com.samsung.android.watch.alarm.util.Logger
import com.samsung.android.watch.alarm.util.StringProcessingUtils

import org.json.JSONObject

/**
 * Open so that a subclass can replace the record parser through parseDataSetItem and the log tag
 * through mTAG.
 */
open class AlarmBackupClientTask() : IMultipleDataClient {

    /**
     * Stays null when a backup finds no database file; the safe calls then skip all database work,
     * and empty results are returned.
     */
    private var mAlarmDB: SQLiteDatabase? = null

    /**
     * Row ids from inserts in setData; complete uses the first one as the cut-off for deleting
     * older alarms.
     */
    private var mInsertedRowId: ArrayList<Int>? = null

    private var mAlarmRingtoneManager : AlarmRingtoneManager? = null

    /**
     * Successful inserts in the current setData run; it caps a restore at 20 alarms and gates the
     * cleanup in complete.
     */
    private var mInsertedAlarmCnt : Int = 0

    open val mTAG = "AlarmBackupClientTask"

    companion object {
        const val FAIL = 0
        const val SUCCESS = 1

        const val BACKUP_TYPE = "Backup"
        const val RESTORE_TYPE = "Restore"
    }

    override fun prepare(context: Context, type: String) : Int {
        Logger.i(mTAG,"prepare $type")
        val dbPath = BackupRestoreUtil.getAlarmDBPath(context)
        val dbDir = context.getDatabasePath(dbPath)
        mAlarmRingtoneManager = AlarmRingtoneManager(context)

        try {
            if (dbDir.exists()) {
                mAlarmDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE)
            }
            else {
                // With no file, only a restore creates the database and table; a backup leaves
                // mAlarmDB null and still returns SUCCESS.
                if (type == RESTORE_TYPE) {
                    mAlarmDB = context.openOrCreateDatabase(dbPath, Context.MODE_PRIVATE, null)
                    // This column order fixes the cursor indices read by
                    // BackupRestoreUtil.createJSONObject.
                    mAlarmDB?.execSQL(
                            "CREATE TABLE IF NOT EXISTS alarm ("
                                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                                    + "active INTEGER NOT NULL,"
                                    + "createtime LONG NOT NULL,"
                                    + "alerttime LONG NOT NULL,"
                                    + "alarmtime INTEGER NOT NULL,"
                                    + "repeattype INTEGER NOT NULL,"
                                    + "snzcount INTEGER NOT NULL,"
                                    + "alarmuri TEXT,"
                                    + "name TEXT,"
                                    + "vibrationpattern INTEGER NOT NULL,"
                                    + "featuremask INTEGER NOT NULL,"
                                    + "alarmtone INTEGER NOT NULL"
                                    + ")"
                    )
                }
            }
        } catch (e: SQLiteException) {
            Logger.e(mTAG, "${e.message}")
            return FAIL
        }
        return SUCCESS
    }

    override fun getKeyMap(context: Context): MutableMap<String, Long>? {
        val keyMap = mutableMapOf<String, Long>()
        var cursor : Cursor? = null
        try {
            cursor = mAlarmDB?.query("alarm", arrayOf("_id"), null, null, null, null, "_id ASC")
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Each row id becomes a string key stamped with the current time, so every
                    // call gives every row a new timestamp.
                    keyMap[cursor.getInt(0).toString()] = System.currentTimeMillis()
                }
                Logger.i(mTAG, "getKeyMap(): itemCount: ${keyMap.size}")
            }
        } catch (exception: SQLiteException) {
            cursor?.close()
            Logger.e(mTAG, "Exception: $exception")
            // A query failure returns null rather than a partial map.
            return null
        }
        cursor?.close()
        return keyMap
    }

    override fun getData(context: Context, keyList: MutableList<String>): List<MultipleDataSet> {
        val dataSet = mutableListOf<MultipleDataSet>()
        Logger.i(mTAG,"backupItem()")
        var cursor : Cursor? = null
        try {
            if (mAlarmDB != null) {
                // The requested keys become an IN clause; keys with no matching row simply produce
                // no record.
                val arrId = StringProcessingUtils.toStringArray(keyList)
                val whereKey = StringProcessingUtils.getWhereKey(arrId)
                cursor = mAlarmDB?.query(
                        "alarm",
                        null,
                        "_id IN " + whereKey,
                        null,
                        null,
                        null,
                        null
                )
            }
            if (cursor != null) {
                Logger.i(mTAG, "The count of query result ${cursor.count}")
                while (cursor.moveToNext()) {
                    val itemData = BackupRestoreUtil.createJSONObject(cursor, mAlarmRingtoneManager)
                    Logger.i(mTAG, "itemData jsonObject = $itemData")
                    // Column 0 is _id, so the record key matches the key handed out by getKeyMap.
                    val key = cursor.getInt(0)
                    val timeStamp = System.currentTimeMillis()
                    Logger.i(mTAG, "key ${cursor.getInt(0)}  timeStamp $timeStamp")
                    dataSet.add(MultipleDataSet(key.toString(), timeStamp, itemData))
                }
            }
        } catch (e: Exception) {
            // On any exception, the records built so far are still returned.
            cursor?.close()
            Logger.e(mTAG, "getData: Exception: $e")
        }
        cursor?.close()
        return dataSet
    }

    override fun getDownloadPathMap(
        context: Context,
        dataSet: MutableList<MultipleDataSet>
    ): MutableMap<String, String>? {
        // No files go with the records, so there are no download paths.
        return null
    }

    override fun setData(context: Context, dataSet: List<MultipleDataSet>): Boolean {
        Logger.i(mTAG, "setData")
        // An empty restore closes the database here and reports failure.
        if (dataSet.isEmpty()) {
            Logger.i(mTAG, "no restore item")
            mAlarmDB?.close()
            return false
        }

        mInsertedRowId = arrayListOf()
        mInsertedAlarmCnt = 0
        dataSet.forEach { item ->
            if (mInsertedAlarmCnt >= 20) {
                return true
            }

            val alarmData = item.record
            val parsedAlarmData = parseDataSetItem(context,alarmData)
            Logger.i(mTAG, "restoreItem : idIndex = ${item.key},  active = ${parsedAlarmData.getAsString("active")}, " +
                    "ALARM_TIME = ${parsedAlarmData.getAsString("alarmtime")}")
            try {
                // insert gives -1 when no row is written, so only real row ids are counted and
                // stored.
                mAlarmDB?.insert("alarm", null, parsedAlarmData)?.toInt()?.let {
                    if (it != -1) {
                        mInsertedAlarmCnt++
                        Logger.i(mTAG, "restoreItem: Item is inserted / id ( $it -> $mInsertedAlarmCnt )")
                        mInsertedRowId?.add(it)
                    }
                }
            } catch (e: SQLiteException) {
                Logger.e(mTAG, "Exception: $e")
                mAlarmDB?.close()
                // A thrown error closes the database and ends with false; rows inserted before it
                // remain.
                return false
            }
        }

        Logger.i(mTAG, "restoreItem: Item is not inserted")
        return true
    }

    open fun parseDataSetItem(context: Context, item: JSONObject): ContentValues {
        return BackupRestoreUtil.parseJSONObject(item, mAlarmRingtoneManager)
    }

    override fun complete(context: Context, type: String) {
        Logger.i(mTAG, "complete")
        val sCloudRestore = Intent()
        sCloudRestore.`package` = "com.samsung.android.watch.alarm"
        sCloudRestore.action = "com.samsung.android.watch.alarm.SCLOUD_RESTORE_ALARM"

        // Cleanup and broadcast run only for a restore that inserted at least one row.
        if (type == RESTORE_TYPE && mInsertedAlarmCnt > 0) {
            Logger.i(mTAG,"mInsertedAlarmCnt: $mInsertedAlarmCnt")
            try {
                // AUTOINCREMENT gives restored rows ids above every earlier one: with old ids 1 to
                // 3 and restored ids 4 to 6, the clause _id < 4 removes 1 to 3.
                mAlarmDB?.delete("alarm", "_id < " + mInsertedRowId?.get(0), null)
            } catch (e: SQLiteException) {
                Logger.i(mTAG,"Exception : $e")
            }
            // The broadcast is limited to the app's own package and sent after the delete, so it
            // follows the cleanup.
            context.sendBroadcast(sCloudRestore)
        }

        mInsertedRowId = null
        mInsertedAlarmCnt = 0
        mAlarmDB?.close()
        mAlarmRingtoneManager = null
    }
}
