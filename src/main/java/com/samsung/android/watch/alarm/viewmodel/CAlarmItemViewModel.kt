/*
 * Holds the alarm being edited plus a clone taken in initData, so edits to the live item can be
 * compared with that snapshot and checked against the bedtime alarm before CAlarmDataHandler saves
 * or deletes it. initData must run first; until then both fields are default models.
 */
package com.samsung.android.watch.alarm.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel

import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.model.CAlarmDataHandler
import com.samsung.android.watch.alarm.model.CAlarmItemModel
import com.samsung.android.watch.alarm.model.CAlarmProvider
import com.samsung.android.watch.alarm.util.Logger

import kotlin.math.abs

class CAlarmItemViewModel : ViewModel() {
    private var mAlarmItem = CAlarmItemModel()
    var originalAlarmItem = CAlarmItemModel()
        private set

    fun getItem(): CAlarmItemModel {
        return mAlarmItem
    }

    fun initData(alarmItem: CAlarmItemModel) {
        this.mAlarmItem = alarmItem
        // mAlarmItem stays the caller's object and saveAlarm changes it in place, while the clone
        // is the fixed baseline for isSameAlarm and the wake-up checks.
        originalAlarmItem = alarmItem.clone() as CAlarmItemModel
    }

    fun saveAlarm(context: Context) {
        Logger.i(TAG , "saveAlarm")
        // Saving always activates the alarm, whatever mActivate held before.
        mAlarmItem.mActivate = 1
        CAlarmDataHandler.updateAlarm(context, mAlarmItem)
    }

    fun deleteAlarm(context: Context) {
        Logger.i(TAG, "deleteAlarm")
        CAlarmDataHandler.deleteAlarms(context, arrayListOf(mAlarmItem.mAlarmId))
    }

    fun isSameAlarm(): Boolean {
        // Only mAlarmTime is compared, so changes to any other field still count as the same
        // alarm.
        return mAlarmItem.mAlarmTime == originalAlarmItem.mAlarmTime
    }

    fun checkBedtimeValid(): Boolean {
        if (!originalAlarmItem.isWakeUpAlarm) return true

        val bedtimeItem = CAlarmProvider.getBedtimeAlarm() ?: run {
            Logger.e(TAG, "checkBedtimeValid bedtimeItem == null")
            return false
        }

        val bedtimeInMinutes = bedtimeItem.alarmTimeInMinutes
        val wakeupTimeInMinutes = mAlarmItem.alarmTimeInMinutes

        // A wake-up time within 10 minutes of bedtime is rejected; for example, bedtime 1380 and
        // wake-up 1375 differ by 5 and fail.
        if (abs(bedtimeInMinutes - wakeupTimeInMinutes) < 10) {
            Logger.i(TAG, "checkBedtime Invalid bedtimeInMinutes=$bedtimeInMinutes wakeupTimeInMinutes=$wakeupTimeInMinutes")
            return false
        } else {
            return true
        }
    }

    fun getBedtimeInvalidToastString(context: Context?) : String? {
        // A null context yields null. The under-10-minutes message is the default and is replaced
        // only when a wake-up item's bedtime minutes exceed its wake-up minutes.
        var toastString = context?.resources?.getString(R.string.sleep_time_longer_than_10_mintues)
        if (!originalAlarmItem.isWakeUpAlarm)
            return toastString

        CAlarmProvider.getBedtimeAlarm()?.let { bedtimeItem ->
            if (bedtimeItem.alarmTimeInMinutes > mAlarmItem.alarmTimeInMinutes) {
                toastString = context?.resources?.getString(R.string.wakeup_later_than_bedtime)
            }
        } ?: Logger.e(TAG, "isSleepTimeGreaterThanBedtime bedtimeItem == null")

        return toastString
    }

    companion object {
        private const val TAG: String = "CAlarmItemViewModel"
    }
}
