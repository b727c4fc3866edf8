/*
 * Supplies the alarm widget with what it shows: which alarm to display, a short text saying how
 * long until it rings, and an icon for its sound and vibration settings. The widget's chosen alarm
 * id is kept in the private preference file "alarm_widget_pref" under "alarm_id":
 * resetWidgetAlarmId writes it and getPresetAlarm reads it back. A stored id is looked up first
 * among the app's own alarms, then among the phone alarms from CAlarmProvider. When no id is
 * stored or neither list holds it, the earlier of the two lists' first alarms is used.
 * getNextUpcomingAlarm tries FindNextAlarm before falling back to that chain.
 */
package com.samsung.android.watch.alarm.widget

import android.content.Context
import android.content.SharedPreferences
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.model.AlarmDataHandler
import com.samsung.android.watch.alarm.model.AlarmItem
import com.samsung.android.watch.alarm.model.AlarmItemBase
import com.samsung.android.watch.alarm.model.CAlarmItemModel
import com.samsung.android.watch.alarm.model.CAlarmProvider
import com.samsung.android.watch.alarm.util.AlarmUtils
import com.samsung.android.watch.alarm.util.FindNextAlarm
import com.samsung.android.watch.alarm.util.Logger

object WidgetDataHandler {

    private const val TAG = "WidgetDataHandler"
    /**
     * Default returned by getWidgetAlarmId when nothing has been saved, which makes getPresetAlarm
     * skip the id lookup.
     */
    private const val NO_ALARM = -1

    fun getUpcomingAlarmTimeFromNow(
        context: Context,
        alertTime: Long,
        alarmState: Int
    ): String {

        Logger.i(TAG, "Alarm state = $alarmState")
        val diff: IntArray = AlarmUtils.getAlertDiffFromCurrent(alertTime)
        // state 0 = off, state 2 = snoozed
        val upcomingAlarmText = if (alarmState == 0 || alarmState == 2) {
            when (alarmState) {
                0 -> context.resources.getString(R.string.all_alarms_off)
                else -> context.resources.getString(R.string.alarm_snooze)
            }
        } else {
            // The branches read diff[2] as days, diff[1] as hours and diff[0] as minutes, and the
            // largest nonzero unit wins: [30, 2, 0] gives hours and minutes (2, 30), [0, 2, 0]
            // gives only the hours plural, and [1, 0, 0] gives the ringing-soon text because the
            // minute branch needs more than one minute.
            when {
                diff[2] > 0 -> // the value of arg = day count
                    context.resources.getQuantityString(R.plurals.alert_in_days, diff[2], diff[2])
                diff[1] > 0 -> {
                    if (diff[0] == 0) {
                        context.resources.getQuantityString(R.plurals.alert_in_hours, diff[1], diff[1])
                    } else {
                        context.resources.getString(R.string.alarm_in_hours_minutes, diff[1], diff[0])
                    }
                }
                diff[0] > 1 -> // the value of arg = minute count
                    context.resources.getQuantityString(R.plurals.alert_in_minutes, diff[0], diff[0])
                else -> context.resources.getString(R.string.alarm_ringing_soon)
            }
        }
        Logger.i(TAG, "upcomingAlarmText $upcomingAlarmText")
        return upcomingAlarmText
    }

    fun getNextUpcomingAlarm(context: Context): AlarmItemBase? {
        // Null only when FindNextAlarm finds nothing and the preset chain also finds nothing.
        return FindNextAlarm.getNextAlarmItem(context) ?: getPresetAlarm(context)
    }

    fun getPhoneAlarmById(id: Int): AlarmItemBase? {
        var alarmItem: CAlarmItemModel? = null
        // Linear scan where the first matching id wins; the result is null when no phone alarm has
        // this id.
        for (item in CAlarmProvider.getAlarmList()) {
            if (item.mAlarmId == id) {
                alarmItem = item
                break
            }
        }
        return alarmItem
    }

    fun getPresetAlarm(context: Context): AlarmItemBase? {
        val alarmId = getWidgetAlarmId(context)
        if (alarmId == NO_ALARM) return getFirstAlarmFromList(context)

        // fetch from own app list if it exists
        var alarm: AlarmItemBase? = AlarmDataHandler.getAlarm(context, alarmId)
        if (alarm == null) {
            // otherwise fetch from phone alarm list
            alarm = getPhoneAlarmById(alarmId)
        }
        // A stale id whose alarm is in neither list falls back to the first listed alarm instead
        // of returning null.
        return alarm ?: getFirstAlarmFromList(context)
    }

    fun resetWidgetAlarmId(context: Context, widgetAlarmId: Int) {
        val pref: SharedPreferences = context.getSharedPreferences("alarm_widget_pref", Context.MODE_PRIVATE)
        val editor = pref.edit()
        editor.putInt("alarm_id", widgetAlarmId)
        // apply writes to disk in the background, but a later getWidgetAlarmId call already sees
        // the new value in memory.
        editor.apply()
    }

    fun getWidgetAlarmId(context: Context): Int {
        val pref: SharedPreferences = context.getSharedPreferences("alarm_widget_pref", Context.MODE_PRIVATE)
        return pref.getInt("alarm_id", NO_ALARM)
    }

    fun getWidgetSoundResourceId(alarm: AlarmItemBase?): Int {
        // With no alarm to show, the widget uses the mute icon.
        return if (alarm == null) {
            R.drawable.ic_alertoption_mute
        } else when {
            alarm.isSoundOn && alarm.isVibrationOn -> R.drawable.ic_alertoption_both
            alarm.isSoundOn -> R.drawable.ic_alertoption_sound
            alarm.isVibrationOn -> R.drawable.ic_alertoption_vibrate
            else -> R.drawable.ic_alertoption_mute
        }
    }

    fun isSameAlarm(first: AlarmItemBase?, second: AlarmItemBase?): Boolean {
        // Two nulls never match, because both type checks fail. Only the alarm time and repeat
        // type are compared, not the ids.
        return ((first is AlarmItem && second is AlarmItem) // only alarms of the same kind can match
            || (first is CAlarmItemModel && second is CAlarmItemModel))
            && first.mAlarmTime == second.mAlarmTime && first.mRepeatType == second.mRepeatType
    }

    /**
     * Get the first one of alarm list.
     *
     * @return The earlier of the first own alarm and the first phone alarm, or null if there is none.
     */
    fun getFirstAlarmFromList(context: Context): AlarmItemBase? {
        val firstAlarm = AlarmDataHandler.getFirstAlarm(context)
        var firstAlarmCAlarm = if (CAlarmProvider.getAlarmList().size > 0) CAlarmProvider.getAlarmList().get(0) else null

        return if (firstAlarmCAlarm != null && firstAlarm != null) {
            // The comparison is strict, so a tie keeps the app's own alarm: with both alert times
            // equal, firstAlarm is returned.
            if (firstAlarmCAlarm.mAlertTime < firstAlarm.mAlertTime) firstAlarmCAlarm else firstAlarm
        } else if (firstAlarmCAlarm == null && firstAlarm == null) {
            null
        } else {
            // Here exactly one of the two is non-null, and that one is returned.
            firstAlarmCAlarm ?: firstAlarm
        }
    }
}
