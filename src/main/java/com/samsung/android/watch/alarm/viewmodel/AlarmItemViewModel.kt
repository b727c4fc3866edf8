/*
 * Holds the alarm being created or edited and writes it through AlarmDataHandler. After each
 * stored change it reschedules with AlarmManagerUtil.enableNextAlert. initData must run first: it
 * sets the mode string and, in edit mode, loads the stored alarm and snapshots it in
 * originalAlarmItem. The UI then edits mAlarmItem. saveAlarm then either rejects a same alarm,
 * updates an existing or edited row, or inserts a new one. Comparisons against the snapshot decide
 * the toast text and isSameAlarm.
 */
package com.samsung.android.watch.alarm.viewmodel

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

import androidx.lifecycle.ViewModel

import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.model.AlarmDataHandler
import com.samsung.android.watch.alarm.model.AlarmItem
import com.samsung.android.watch.alarm.model.AlarmManagerUtil
import com.samsung.android.watch.alarm.util.AlarmUtils
import com.samsung.android.watch.alarm.util.Logger

class AlarmItemViewModel : ViewModel() {
    /**
     * Snapshot taken in setAlarm; in create mode it stays a fresh AlarmItem, so comparisons run
     * against its defaults.
     */
    var originalAlarmItem = AlarmItem()
    var mAlarmItem = AlarmItem()

    companion object {
        const val TAG = "AlarmItemViewModel"
    }

    val item: AlarmItem
        get() = mAlarmItem

    /**
     * Either "create_alarm" or "edit_alarm"; only "edit_alarm" is ever tested in this class.
     */
    var mType = "create_alarm"
    /**
     * Id passed to initData, stored whatever the mode and used by deleteAlarm; -1 means none was
     * given.
     */
    private var mSelectedAlarmId = -1

    /**
     * Insert path for a new alarm. The toast string is built before saving, and the cast to
     * Activity means the context must be a non-null Activity whenever that string is non-null.
     */
    fun saveAlarmState(context: Context?) {
        Logger.i(TAG, "alarm state before saving in DB: ${mAlarmItem.toString()}")
        mAlarmItem.setActive(context)
        val toast = AlarmUtils.setAlarmTimeInfoStr(context, mAlarmItem.mAlertTime)
        AlarmDataHandler.saveAlarm(context, mAlarmItem)
        if (context != null) {
            AlarmManagerUtil.enableNextAlert(context)
        }
        if (toast != null) {
            AlarmUtils.showAlarmModificationToast(context as Activity, toast)
        }
    }

    fun setAlarm(context: Context?, id: Int) {
        Logger.i(TAG, "Edit Alarm id = $id")
        // If the lookup returns null, mAlarmItem and the snapshot keep their previous values.
        var dbAlarmItem = AlarmDataHandler.getAlarm(context,id)
        if (dbAlarmItem != null) {
            mAlarmItem = dbAlarmItem
            // Snapshot later compared by updateAlarm and isSameAlarm.
            originalAlarmItem = mAlarmItem.clone() as AlarmItem
        } else {
            Logger.i(TAG, "Failed to get alarm item")
        }
        Logger.i(TAG, "Edited alarm ${mAlarmItem.toString()}")
    }

    /**
     * Overwrites the row with the given id using the edited values. Example: an edit that changes
     * neither time nor repeat type shows the existing-alarm-updated text instead of the time-info
     * text, and so does any call with isExistingAlarm true.
     */
    fun updateAlarm(context: Context?, id: Int, isExistingAlarm: Boolean) {
        Logger.i(TAG, "alarm state before updating in DB: ${mAlarmItem.toString()}")
        mAlarmItem.setActive(context)
        mAlarmItem.setCreateTime()
        var toast = AlarmUtils.setAlarmTimeInfoStr(context, mAlarmItem.mAlertTime)
        if ((originalAlarmItem.mAlarmTime == mAlarmItem.mAlarmTime &&
                originalAlarmItem.mRepeatType == mAlarmItem.mRepeatType) || isExistingAlarm) {
            toast = context?.getString(R.string.alarm_existing_alarm_updated_text).toString()
        }
        // The id is assigned here, so when saveAlarm merges into a duplicate, the edited values
        // are written over that duplicate's row.
        mAlarmItem.mId = id
        AlarmDataHandler.updateAlarm(context, mAlarmItem)
        if (context != null) {
            AlarmManagerUtil.enableNextAlert(context)
        }
        if (toast != null) {
            AlarmUtils.showAlarmModificationToast(context as Activity, toast)
        }
    }

    fun initData(context: Context?, type: String, alarmId: Int, ringtoneRequestCode: Int) {
        // Load the stored alarm when an existing one is being edited
        if (type == "edit_alarm" && alarmId != -1) {
            setAlarm(context, alarmId)
        }
        mSelectedAlarmId = alarmId
        mType = type
    }

    val editType: String get() {
        return mType
    }
    @SuppressLint("StringFormatMatches")
    fun saveAlarm(context: Context?) {
        mAlarmItem.setActive(context)
        // -1 means no duplicate was found.
        val existingAlarmId = AlarmUtils.checkDuplicateAlarm(context, mAlarmItem)
        Logger.i(TAG, "checkDuplicateAlarm / id ${existingAlarmId}")
        if (AlarmUtils.checkSameAlarm(context, mAlarmItem)) { // exist same alarm
            // Editing into a copy of another alarm deletes the edited alarm's own row, keeps the
            // other one and refreshes the schedule.
            if (mType == "edit_alarm" && existingAlarmId != -1) {
                AlarmDataHandler.deleteAlarm(context, mAlarmItem.mId)
                if (context != null) {
                    AlarmManagerUtil.enableNextAlert(context)
                }
            }
            var timeString = AlarmUtils.getAlarmTimeString(
                context,
                mAlarmItem.mAlertTime
            )
            AlarmUtils.showAlarmModificationToast(
                context as Activity,
                context.getString(R.string.alarm_already_set_text, timeString)
            )
            Logger.i(TAG, "Exist same alarm")
            return
        }

        // A duplicate found outside the same-alarm case is updated in place and flagged as
        // existing, so its toast says so.
        if (existingAlarmId != -1) {
            updateAlarm(context, existingAlarmId, true)
        } else if (mType == "edit_alarm") {
            updateAlarm(context, mAlarmItem.mId, false)
        } else {
            saveAlarmState(context)
        }
    }

    /**
     * Deletes by the id given to initData, not by mAlarmItem.mId.
     */
    fun deleteAlarm(context: Context?) {
        Logger.i(TAG, "delete alarm with id $mSelectedAlarmId")
        AlarmDataHandler.deleteAlarm(context, mSelectedAlarmId)
        if (context != null) {
            AlarmManagerUtil.enableNextAlert(context)
        }
    }

    /**
     * True only in edit mode when time, repeat type and sound tone all match the snapshot; no
     * other field is compared.
     */
    val isSameAlarm: Boolean get() {
        return mType == "edit_alarm"
                && originalAlarmItem.mAlarmTime == mAlarmItem.mAlarmTime
                && originalAlarmItem.mRepeatType == mAlarmItem.mRepeatType
                && originalAlarmItem.mAlarmSoundTone == mAlarmItem.mAlarmSoundTone
    }


}
