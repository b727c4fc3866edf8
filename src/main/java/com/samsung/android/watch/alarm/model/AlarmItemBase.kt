/*
 * Gives alert and display code a common view of an alarm: subclasses supply the id, flags, state
 * fields and Intent serialization. The base class derives the one-time check, a per-day repeat
 * list and the displayed time from mRepeatType and mAlarmTime, which holds hour * 100 + minute.
 */
package com.samsung.android.watch.alarm.model

import android.content.Context
import android.content.Intent
import android.icu.text.DateFormatSymbols
import android.text.format.DateFormat
import com.samsung.android.watch.alarm.util.StringProcessingUtils
import java.util.Calendar

abstract class AlarmItemBase {
    abstract val alarmId : Int
    abstract val isSoundOn : Boolean
    abstract val isVibrationOn : Boolean
    abstract val isDefaultStop : Boolean

    abstract val mActivate : Int
    abstract val mAlarmTime : Int
    abstract val mRepeatType : Int
    abstract val mAlertTime : Long
    abstract val mAlarmName : String

    abstract val alertActivityClass : Class<*>

    abstract fun updateAlarm(context: Context, active: Boolean)
    abstract fun getAsByteArray(): ByteArray
    abstract fun readFromIntent(intent : Intent?)

    /**
     * True when the low four bits equal 1, the value setOneTimeAlarm writes.
     */
    val isOneTimeAlarm : Boolean get() {
        return (mRepeatType and 0xf) == 1
    }

    /**
     * Returns seven 0/1 flags; index i is 1 when mRepeatType shares a bit with REPEAT_DAYS[i], the
     * same indexing getNextAlertDayOffset uses as DAY_OF_WEEK - 1.
     */
    fun getRepeatDays(): List<Int> {
        val repeatTypeArray = mutableListOf(0,0,0,0,0,0,0)
        for (day in 0..6) {
            if (Alarm.REPEAT_DAYS[day] and mRepeatType > 0) {
                repeatTypeArray[day] = 1 // 1 marks a repeat day
            }
        }
        return repeatTypeArray
    }

    fun getHourFromAlarmTime(): Int {
        return mAlarmTime / 100
    }

    fun getMinuteFromAlarmTime(): Int {
        return mAlarmTime % 100
    }

    /**
     * Hours 0 to 11 map to the locale's AM string and hours 12 to 23 map to the PM string.
     */
    val alarmAmPmText: String get() {
        val amPmStrings: Array<String> = DateFormatSymbols().amPmStrings
        return if (getHourFromAlarmTime() < 12) {
            amPmStrings[Calendar.AM]
        } else {
            amPmStrings[Calendar.PM]
        }
    }

    /**
     * In 24-hour mode 730 gives "07:30". In 12-hour mode hour 0 shows as 12, hours above 12 wrap
     * by mod 12 (1945 gives 7 with ":45"), and 12 stays 12. The AM/PM marker is not included;
     * alarmAmPmText supplies it.
     */
    fun getAlarmTimetext(context: Context): String {
        val minute: String = StringProcessingUtils.toTwoDigitString(getMinuteFromAlarmTime())
        var value: String

        val hour = getHourFromAlarmTime()

        if (DateFormat.is24HourFormat(context)) {
            value =  hour.let { StringProcessingUtils.toTwoDigitString(it) } + ":" + minute
        } else {
            val displayHour = if (hour == 0) 12 else hour

            value = (if (displayHour > 12) displayHour % 12 else displayHour).let { StringProcessingUtils.toDigitString(it) }
            value = "$value:$minute"
        }

        return value
    }
}
