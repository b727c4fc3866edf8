/*
 * Wraps the alarm content provider at AlarmProvider.CONTENT_URI in static helpers that query,
 * insert, update and delete alarm rows through the context's ContentResolver. Rows become
 * AlarmItem objects through AlarmItem.createItemFromCursor and are written back from
 * AlarmItem.contentValues, matched on the _id column. The state-changing flows first change an
 * item in memory (snooze, dismiss or setActive), then save it with updateAlarm, and several of
 * them then call AlarmManagerUtil.enableNextAlert, so the write has to come before that call.
 * Every selection is built by joining values into the where text, with no selection arguments.
 */
package com.samsung.android.watch.alarm.model

import android.content.Context
import com.samsung.android.watch.alarm.provider.AlarmProvider
import com.samsung.android.watch.alarm.util.Logger

class AlarmDataHandler {
    companion object {
        /**
         * Returns every row, ordered by alarmtime and then alerttime. Rows that
         * createItemFromCursor turns into null are dropped, and a null cursor gives an empty list.
         */
        fun getAllAlarms(context: Context): ArrayList<AlarmItem> {
            val AItemList = ArrayList<AlarmItem>()

            context.contentResolver.query(
                AlarmProvider.CONTENT_URI,
                null,
                null,
                null,
                "alarmtime ASC , alerttime ASC"
            )?.use { cursor ->
                cursor.moveToFirst()
                val nCount = cursor.count
                if (nCount > 0) {
                    // The loop runs exactly count times and moves the cursor forward after each
                    // read, so the cursor stays on row i. With zero rows nothing is read.
                    for (i in 0 until nCount) {
                        val item = AlarmItem.createItemFromCursor(cursor)
                        item?.let { AItemList.add(it) }
                        cursor.moveToNext()
                    }
                }
            }
            return AItemList
        }

        /**
         * Inserts the item's content values and turns the returned URI into an id through
         * AlarmProvider.getId. With a null context the uri is null, and that null is passed to
         * getId unchanged.
         */
        fun saveAlarm(context: Context?, item: AlarmItem): Int {
            val uri = context?.contentResolver?.insert(AlarmProvider.CONTENT_URI, item.contentValues)
            return AlarmProvider.getId(uri).toInt()
        }

        /**
         * Picks the active row with the earliest alerttime, breaking ties by lower active value
         * and then newest createtime, and returns its _id. A result of -1 means there is no active
         * alarm or the cursor was null.
         */
        fun getNextAlarmId(context: Context): Int {
            var id = -1

            context.contentResolver.run {
                query(
                    AlarmProvider.CONTENT_URI, arrayOf("_id"),
                    "active > 0",
                    null, "alerttime ASC, active ASC, createtime DESC"
                )?.use { cursor ->
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        id = cursor.getInt(0)
                    }
                }
            }
            Logger.i("AlarmDataHandler", "getNextAlarm select id: $id")
            return id
        }

        /**
         * Looks up one alarm by _id. It returns null when the context or cursor is null, or when
         * the number of matches is not exactly one; in that last case it logs the count.
         */
        fun getAlarm(context: Context?, alarmId: Int): AlarmItem? {
            var alarm: AlarmItem? = null
            context?.contentResolver?.query(
                AlarmProvider.CONTENT_URI, null,
                "_id = " + alarmId,
                null,
                "createtime DESC"
            ).also {
                it?.use { c ->
                    c.moveToFirst()

                    val nCount = c.count

                    if (nCount != 1) {
                        Logger.e("AlarmDataHandler", "getAlarm() - too many same ID "
                            + "id : " + alarmId
                            + " nCount: " + nCount)
                    } else {
                        alarm = AlarmItem.createItemFromCursor(c)
                    }
                }
            }
            return alarm
        }

        /**
         * The order matters: the item's in-memory state changes first, updateAlarm then saves it,
         * and only after that does enableNextAlert run, so it sees the stored row.
         */
        fun updateAlarmAndEnableNext(context: Context, alarmItem: AlarmItem, isSnooze: Boolean) {
            Logger.i("AlarmDataHandler", "updateAlarmAndEnableNext isSnooze : $isSnooze")
            if (isSnooze) {
                alarmItem.updateAlarmAsSnooze(context)
            } else {
                alarmItem.updateAlarmAsDismiss(context)
            }
            updateAlarm(context, alarmItem)
            AlarmManagerUtil.enableNextAlert(context)
        }

        /**
         * Unlike updateAlarmAndEnableNext, this changes every active alarm that shares the item's
         * alerttime, not just the item itself.
         */
        fun updateAllAlarmAndEnableNext(context: Context, alarmItem: AlarmItem, isSnooze: Boolean) {
            Logger.i("AlarmDataHandler", "updateAllAlarmAndEnableNext isSnooze : $isSnooze")

            // 동시간대의 알람들을 수행.
            updateAlarmOnTime(context, alarmItem, isSnooze)
            AlarmManagerUtil.enableNextAlert(context)
        }

        /**
         * For example, if alarms 3 and 5 are both active at the same alerttime and alarm 3 is
         * snoozed, row 3 is snoozed, row 5 is dismissed, and both are saved. The early return on
         * zero rows still closes the cursor, because it leaves the use block.
         */
        fun updateAlarmOnTime(context: Context, item: AlarmItem, isSnooze: Boolean) {
            context.contentResolver.query(
                AlarmProvider.CONTENT_URI, null,
                "alerttime = " + item.mAlertTime + " AND active > 0", null, null
            ).also {
                it?.use { c ->
                    val nCount = c.count
                    if (nCount <= 0) {
                        return
                    }
                    c.moveToFirst()
                    do {
                        var updateItem = AlarmItem.createItemFromCursor(c)
                        // The row's first column is compared with item.mId to tell the alarm that
                        // was acted on from the others that fire at the same time.
                        if (c.getInt(0) == item.mId) {
                            if (isSnooze) {
                                updateItem?.updateAlarmAsSnooze(context)
                            } else {
                                updateItem?.updateAlarmAsDismiss(context)
                            }
                        } else {
                            updateItem?.updateAlarmAsDismiss(context)
                            Logger.i("AlarmDataHandler", "updateAlarmOnTime auto dismiss updateItem = $updateItem")
                        }
                        // Rows that createItemFromCursor turns into null are skipped for both the
                        // state change and the write.
                        updateItem?.let { updateAlarm(context, it) }
                    } while (c.moveToNext())
                }
            }
        }

        fun updateAlarm(context: Context?, alarmItem: AlarmItem) {
            context?.contentResolver?.update(AlarmProvider.CONTENT_URI, alarmItem.contentValues, "_id = " + alarmItem.mId, null)
        }

        @Synchronized
        fun deleteAlarms(context: Context, AItemIdList: ArrayList<Int>?): Boolean {
            if(AItemIdList == null || AItemIdList.isEmpty()) {
                return false
            }
            // Builds text such as "_id IN ('4','7'," and then replaces the trailing comma with ')'
            // to give "_id IN ('4','7')". Because the empty list was rejected earlier, there is
            // always a comma to replace.
            val whereclause = StringBuffer("_id")
            whereclause.append(" IN (")
            for(i in AItemIdList) {
                whereclause.append('\'')
                whereclause.append(i)
                whereclause.append('\'')
                whereclause.append(',')
            }
            whereclause.setCharAt(whereclause.length - 1, ')')
            // num stays -1 if delete throws, which gives false. A count that differs from the list
            // size is only logged, and the result is still true when the count is zero or more.
            // enableNextAlert runs in every case.
            var num: Int = -1
            try {
                num = context.contentResolver.delete(AlarmProvider.CONTENT_URI, whereclause.toString(), null)
            } catch(e: Exception) {
                Logger.e("AlarmDataHandler", "Exception : $e")
            }
            if(num != AItemIdList.size) {
                Logger.i("AlarmDataHandler", "deleteAlarms : Not matching delete count : $num != " + AItemIdList.size)
            }
            val result = num >= 0
            AlarmManagerUtil.enableNextAlert(context)
            return result
        }

        /**
         * Returns true only when at least one row was deleted. A null context yields null and so
         * false. This path does not call enableNextAlert.
         */
        fun deleteAlarm(context: Context?, nAlarmId: Int) : Boolean {
            Logger.i("AlarmDataHandler", "deleteAlarm id = $nAlarmId")
            return context?.contentResolver?.delete(AlarmProvider.CONTENT_URI, "_id = " + nAlarmId, null).let {
                it != null && it > 0
            }
        }

        /**
         * Counts all rows and returns 0 when the cursor is null. The sort order has no effect on
         * the count.
         */
        fun getAlarmCount(context: Context): Int {
            var nCount = 0
            context.contentResolver.query(
                AlarmProvider.CONTENT_URI,
                null,
                null,
                null,
                "alarmtime ASC , alerttime ASC"
            )?.use {
                nCount = it.count
                Logger.i("AlarmDataHandler", "getAlarmCount() itemCount : $nCount")
            }
            return nCount
        }

        /**
         * Looks for an active row equal to the item on alarmtime, alerttime, repeattype,
         * alarmtone, featuremask, snzcount and vibrationpattern. It returns the newest match's
         * first column, or -1 when there is no match, the context is null, or the query throws.
         */
        fun findCheckSameAlarmId(context: Context?, item: AlarmItem): Int {
            var sameAlarmItemId: Int = -1
            val CHECK_SAME_ALARM_WHERE = ("active = 1 AND\n" +
                    "                    alarmtime = " + item.mAlarmTime +
                    " AND\n" +
                    "                    alerttime = " + item.mAlertTime +
                    " AND\n" +
                    "                    repeattype = " + item.mRepeatType +
                    " AND\n" +
                    "                    alarmtone = " + item.mAlarmSoundTone +
                    " AND\n" +
                    "                    featuremask = " + item.mFeatureMask +
                    " AND\n" +
                    "                    snzcount = " + item.mSnoozeDoneCount +
                    " AND\n" +
                    "                    vibrationpattern = " + item.mVibrationPattern).trimMargin()
            try {
                context?.contentResolver?.query(
                    AlarmProvider.CONTENT_URI, null, CHECK_SAME_ALARM_WHERE, null,
                    "createtime DESC"
                )?.use { c ->
                    if (c.count > 0) {
                        c.moveToFirst()
                        sameAlarmItemId = c.getInt(0)
                    }
                }
            } catch (e: Exception) {
                Logger.e("AlarmDataHandler", "checkSameAlarm / Exception $e")
            }
            Logger.i("AlarmDataHandler", "checkSameAlarm sameAlarmItemId = $sameAlarmItemId")
            return sameAlarmItemId
        }

        /**
         * Revisits active rows. A one-time alarm whose alert time is already in the past is
         * dismissed, any other row gets setActive, and each row is saved with updateAlarm.
         */
        fun updateAllAlarms(context: Context) {
            val allActiveAlarmSelection = "0 < active"
            context.contentResolver.query(
                AlarmProvider.CONTENT_URI,
                null,
                allActiveAlarmSelection,
                null,
                null
            )?.use { cursor ->
                if (cursor.count > 0) {
                    // now is read once, so every row is compared against the same instant.
                    val now = System.currentTimeMillis()
                    while (cursor.moveToNext()) {
                        val item = AlarmItem.createItemFromCursor(cursor)
                        if (item == null) {
                            Logger.e("AlarmDataHandler", "updateAllAlarms item == null")
                            continue
                        }
                        Logger.i("AlarmDataHandler", "updateAllAlarms before $item")
                        if (item.isOneTimeAlarm && item.mAlertTime < now) {
                            item.updateAlarmAsDismiss(context)
                            Logger.i("AlarmDataHandler", "updateAllAlarms after $item")
                        } else {
                            item.setActive(context)
                            Logger.i("AlarmDataHandler", "updateAllAlarms else $item")
                        }
                        updateAlarm(context, item)
                    }
                }
            }
        }

        /**
         * Returns the row with the smallest alarmtime and then alerttime. LIMIT 1 is added to the
         * sort-order text so the cursor holds at most one row, and the result is null when the
         * table is empty.
         */
        fun getFirstAlarm(context: Context): AlarmItem? {
            var alarmitem: AlarmItem? = null
            context.contentResolver.query(
                AlarmProvider.CONTENT_URI, null, null,
                null,
                "alarmtime ASC , alerttime ASC LIMIT 1"
            )?.use { cursor ->
                cursor.moveToFirst()
                val nSize = cursor.count

                if(nSize != 1) {
                    Logger.e("AlarmDataHandler", "getAlarm() - too many with LIMIT 1 : nCount: $nSize")
                } else {
                    alarmitem = AlarmItem.createItemFromCursor(cursor)
                }
            }
            return alarmitem
        }
    }
}
