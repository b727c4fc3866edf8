/*
 * Turns one alarm record from another device format into ContentValues for the alarm table.
 * parseTizenJSONObject fills an AlarmItem field by field and returns its content values. setSound
 * maps a sound type to sound and vibration flags. getAlarmRepeatValue calls getCheckDay to turn a
 * weekly bitmask into day bits.
 */
package com.samsung.android.watch.alarm.backupRestore

import android.content.ContentValues
import android.content.Context

import com.samsung.android.watch.alarm.model.Alarm
import com.samsung.android.watch.alarm.model.AlarmItem
import com.samsung.android.watch.alarm.util.Logger

import java.util.Calendar

import org.json.JSONObject

class AlarmTizenBNRUtil {
    companion object {
        fun parseTizenJSONObject(context: Context, record: JSONObject) : ContentValues {
            val alarmItem = AlarmItem()
            // Each field goes through toString().toInt(), so numeric and string JSON values both
            // parse; a missing key throws from JSONObject.get.
            val hour = record["hour"].toString().toInt()
            val min = record["min"].toString().toInt()
            // For example, 7:30 is stored as 730.
            alarmItem.mAlarmTime = hour * 100 + min

            val activate = record["enable"].toString().toInt()
            val holiday = record["public_holiday_setting_enabled"].toString().toInt()
            alarmItem.mActivate = activate
            val repeat = getAlarmRepeatValue(record["repeat_weekly"].toString().toInt())
            if (holiday == 1) {
                alarmItem.setHoliday(true)
            }
            alarmItem.mRepeatType = repeat
            setSound(alarmItem, record["type"].toString().toInt())
            alarmItem.mId = record["alarm_mgr_id"].toString().toInt()
            alarmItem.mCreateTime = record["stime"].toString().toLong()
            // The first alert time is computed only after time, activation, holiday, repeat, sound
            // and create time are set.
            alarmItem.calculateFirstAlertTime(context)
            alarmItem.mSnoozeDoneCount = record["count"].toString().toInt()
            Logger.i("AlarmTizenBNRUtil", "BNR tizen item " + alarmItem.toString())
            return alarmItem.contentValues
        }

        /// SOUND data type
        /// 0 : silent // 1 : sound // 2 : vibration // 3 : sound and vibration
        fun setSound(alarmItem : AlarmItem, type : Int) {
            // Types outside 0 to 3 leave sound and vibration as AlarmItem already has them.
            when (type) {
                0 -> { alarmItem.setSoundOn(false) // set false  when SILENT
                    alarmItem.setVibrationOn(false)}
                1 -> { alarmItem.setSoundOn(true) // set true  when SND
                    alarmItem.setVibrationOn(false)}
                2 -> { alarmItem.setSoundOn(false) // set false  when VIB
                    alarmItem.setVibrationOn(true)}
                3 -> { alarmItem.setSoundOn(true) // set true  when SND_And_VIB
                    alarmItem.setVibrationOn(true)}
            }
        }

        /// repeat_weekly holds one bit per weekday; each set bit is mapped through Alarm.REPEAT_DAYS
        /// starting from the first day of the week.
        /// The repeat value gets 0x05 added when any day is set, otherwise 0x01.
        fun getCheckDay(repeatWeekly: Int): Int {
            val days = Alarm.REPEAT_DAYS
            val cal = Calendar.getInstance()
            // Calendar.SUNDAY is 1, so start is 0 for a Sunday-first week and 1 for a Monday-first
            // week; with start 1, bit 0 maps to days[1] and bit 6 wraps to days[0].
            var start = cal.firstDayOfWeek - 1
            var returnValue = 0
            for (i in 0..6) {
                if (repeatWeekly and (1 shl i) != 0) {
                    returnValue = returnValue or days[(start + i).rem(7)]
                }
            }
            Logger.i("AlarmTizenBNRUtil", "getCheckDay : " + returnValue)
            return returnValue
        }

        fun getAlarmRepeatValue(repeatWeekly: Int): Int {
            var returnValue = getCheckDay(repeatWeekly)
            // The bits are ORed, not summed: a weekly value of 0 gives 1, and any set day gives
            // its day bits ORed with 5.
            returnValue = if (returnValue != 0) returnValue or 5 else {
                returnValue or 1
            }
            Logger.i("AlarmTizenBNRUtil", "getAlarmRepeatValue : 0x" + Integer.toHexString(returnValue))
            return returnValue
        }
    }
}
