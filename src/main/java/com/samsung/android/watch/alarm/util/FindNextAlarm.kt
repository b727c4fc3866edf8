/*
 * Looks up the next alarm by its id and returns whatever CAlarmDataHandler.checkPhoneAlarm makes
 * of that item, which may be null.
 */
package com.samsung.android.watch.alarm.util

import android.content.Context
import com.samsung.android.watch.alarm.model.AlarmDataHandler
import com.samsung.android.watch.alarm.model.AlarmItemBase
import com.samsung.android.watch.alarm.model.CAlarmDataHandler

object FindNextAlarm {
    fun getNextAlarmItem(context: Context): AlarmItemBase? {
        val alarmItem = AlarmDataHandler.getAlarm(context, AlarmDataHandler.getNextAlarmId(context))
        return CAlarmDataHandler.checkPhoneAlarm(alarmItem)
    }
}
