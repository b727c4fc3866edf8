/*
 * Converts AlarmItem data into JSON for Bixby and checks alarms against queried days.
 * setAlarmInfoJSON builds one alarm object with help from getLocalTimeToUtc and getRepeatDays,
 * then appends it to the caller's array. The check methods append the alarm id to a caller-owned
 * findAlarmIds list on a match and never remove ids, so a caller can collect results across many
 * alarms. mRepeatType is read as packed 4-bit nibbles. The low nibble is a type code, and each
 * higher nibble holds one weekday bit: Calendar day d (Sunday 1) sits at shift (8 - d) * 4, so
 * Sunday is 0x10000000 and Saturday is 0x00000010.
 */
package com.samsung.android.watch.alarm.bixby

import com.samsung.android.watch.alarm.model.AlarmConstants
import com.samsung.android.watch.alarm.model.AlarmItem
import com.samsung.android.watch.alarm.util.Logger
import java.util.Calendar
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class BixbyAlarmDataUtils {
    companion object {
        private const val TAG = "BixbyAlarmDataUtils"

        /**
         * Builds id, time, name, isRepeat, an optional repeatDays, enabled and snoozeDuration,
         * then appends the object. A JSONException skips the append, so the array gets the whole
         * object or nothing. A null array means the object is built and dropped.
         */
        fun setAlarmInfoJSON(alarmItem: AlarmItem, alarmInfoJSONArray: JSONArray?) {
            Logger.i(TAG, "setAlarmInfoJSON() : alarmItem id = " + alarmItem.mId)
            val alarmInfoJSON = JSONObject()
            try {
                alarmInfoJSON.put("id", alarmItem.mId)

                val cal = Calendar.getInstance()
                // A stored mAlertTime that is still in the future is used as is. Otherwise the
                // next ring is rebuilt from mAlarmTime (HHMM), on today or on tomorrow.
                if (cal.timeInMillis < alarmItem.mAlertTime) {
                    Logger.i(TAG, "setAlarmInfoJSON() LOCAL alarmItem.mAlarmAlertTime => ${alarmItem.mAlertTime}, UTC getTimeInMillis = ${getLocalTimeToUtc(alarmItem.mAlertTime)}")
                    alarmInfoJSON.put("time", getLocalTimeToUtc(alarmItem.mAlertTime))
                } else {
                    // Compares the current HHMM with mAlarmTime. At 07:30 the value is 730, so an
                    // alarm at 700 moves to tomorrow and one at 800 stays today. An equal time
                    // counts as passed.
                    if (cal[Calendar.HOUR_OF_DAY] * 100 + cal[Calendar.MINUTE] >= alarmItem.mAlarmTime) {
                        // The day is added before hour and minute are set, so Calendar rolls month
                        // and year ends correctly.
                        cal.add(Calendar.DAY_OF_YEAR, 1)
                    }
                    // Alarm Time hour:min
                    val hour = alarmItem.mAlarmTime / 100 // Hour of the day (from 0 to 23)
                    val min = alarmItem.mAlarmTime % 100 // Minutes past the hour
                    cal.set(Calendar.HOUR_OF_DAY, hour)
                    cal.set(Calendar.MINUTE, min)
                    cal.set(Calendar.SECOND, 0)
                    cal.set(Calendar.MILLISECOND, 0)
                    Logger.i(TAG, "setAlarmInfoJSON() mAlarmAlertTime = ${alarmItem.mAlertTime}LOCAL getTimeInMillis = ${cal.timeInMillis}, UTC getTimeInMillis = ${getLocalTimeToUtc(cal.timeInMillis)}")
                    alarmInfoJSON.put("time", getLocalTimeToUtc(cal.timeInMillis))
                }
                alarmInfoJSON.put("name", alarmItem.mAlarmName)
                alarmInfoJSON.put("isRepeat", alarmItem.isWeeklyAlarm())

                if (alarmItem.isWeeklyAlarm()) {
                    alarmInfoJSON.put("repeatDays", getRepeatDays(alarmItem.getRepeatDays()))
                }

                alarmInfoJSON.put("enabled", alarmItem.mActivate != 0)
                // Reports 5 whenever isDefaultStop is false; no per-alarm value is read here.
                alarmInfoJSON.put("snoozeDuration", if (!alarmItem.isDefaultStop) 5 else 0)

                alarmInfoJSONArray?.put(alarmInfoJSON)
            } catch (e: JSONException) {
                Logger.i(TAG, "setAlarmInfoJSON() - JSONException!!")
            }
        }

        /**
         * Subtracts the default zone's offset taken at the input instant. At UTC+9 (32,400,000
         * ms), 1,000,000,000 becomes 967,600,000. getLocalTimeToUtc does the opposite by adding
         * the offset.
         */
        fun getUtcTimeToLocal(utcTime: Long): Long {
            val cal = Calendar.getInstance()
            cal.timeInMillis = utcTime
            val timeZoneOffset = cal.timeZone.getOffset(utcTime)
            return utcTime - timeZoneOffset
        }

        /**
         * Adding the offset makes the result read, as UTC, the same wall-clock time as localTime;
         * at UTC+9 it is 9 hours larger.
         */
        fun getLocalTimeToUtc(localTime: Long): Long {
            val cal = Calendar.getInstance()
            cal.timeInMillis = localTime
            val timeZoneOffset = cal.timeZone.getOffset(localTime)
            return localTime + timeZoneOffset
        }

        /**
         * repeatDays needs at least 7 entries, or indexing throws. Index i maps to
         * AlarmConstants.WEEKDAY[i], and only entries equal to 1 yield a {"day": ...} object, in
         * index order. A JSONException skips only that day.
         */
        fun getRepeatDays(repeatDays: List<Int>): JSONArray {
            val daysJSONArray = JSONArray()

            for (i in 0..6) {
                if (repeatDays[i] == 1) {
                    val dayJSON = JSONObject()
                    try {
                        dayJSON.put("day", AlarmConstants.WEEKDAY[i])
                        daysJSONArray.put(dayJSON)
                    } catch (e: JSONException) {
                        Logger.e(TAG, "getRepeatDays() JSONException!!")
                    }
                }
            }
            return daysJSONArray
        }

        /**
         * A query for all 7 days matches only alarms whose seven day nibbles are all exactly 1.
         * Any other query builds a mask of the queried days and matches when it shares a bit with
         * the alarm's days.
         */
        fun checkGivenDayAlarm(alarmItem: AlarmItem, findAlarmIds: ArrayList<Int>, alarmRepeatDays: ArrayList<Int>) {
            var repeat = alarmItem.mRepeatType

            if (alarmRepeatDays.size == 7) {
                // The low nibble is forced to 5. For example, 0x11111111 becomes 0x11111115 and
                // matches, while 0x01111111 (no Sunday) becomes 0x01111115 and does not.
                val result = (repeat and (0x0000000F.inv())) or 0x00000005

                if (result == 0x11111115) {
                    findAlarmIds.add(alarmItem.mId)
                }
            } else {
                var result = 0

                for (day in alarmRepeatDays) {
                    // Day 1 gives shift 28 and bit 0x10000000; day 7 gives shift 4 and bit 0x10.
                    result = result or ((0x00000001 shl ((7 - day + 1) * 4)) and (0x0000000F.inv()))
                }
                Logger.i(TAG, "result $result")

                // A one-time alarm has no weekday bits, so repeat is replaced with the bit for the
                // day it will next ring: today if its HHMM is still ahead, else tomorrow.
                if (alarmItem.isOneTimeAlarm) {
                    val currentTime = System.currentTimeMillis()
                    val cal = Calendar.getInstance()
                    cal[Calendar.HOUR_OF_DAY] = alarmItem.mAlarmTime / 100
                    cal[Calendar.MINUTE] = alarmItem.mAlarmTime % 100
                    cal[Calendar.SECOND] = 0
                    cal[Calendar.MILLISECOND] = 0

                    if (cal.timeInMillis < currentTime) {
                        cal.add(Calendar.DAY_OF_YEAR, 1)
                    }

                    val alarmDay = cal[Calendar.DAY_OF_WEEK]
                    repeat = (0x00000001 shl ((7 - alarmDay + 1) * 4)) and (0x0000000F.inv())
                }

                result = result and repeat

                Logger.i(TAG, "repeat $repeat result $result")
                // Sunday's bit 0x10000000 is below the sign bit, so the positive test works for
                // all seven days.
                if (result > 0) {
                    findAlarmIds.add(alarmItem.mId)
                }
            }
        }

        /**
         * With dayDifference 6, the loop walks from startDayOfWeek - 1 through 7 and adds the id
         * once, at the first matching day. With 2, it checks the weekend days. Any other value
         * adds nothing.
         */
        fun checkWeekDaysAlarms(repeatType: Int, findAlarmIds: ArrayList<Int>, alarmItem: AlarmItem, fromHourMinutes: Int, dayDifference: Int, startDayOfWeek: Int) {
            var day: Int
            var dayBit: Int
            var dayMask: Int
            // For startDayOfWeek 1 the loop starts at day 0: the shift is 32, which the JVM reduces to 0,
            // and the mask clears the bit, so that pass tests only the 0x5 nibble.
            if (dayDifference == 6) {
                day = startDayOfWeek - 1
                while (day <= 7) {
                    dayBit = (0x00000001 shl ((7 - day + 1) * 4)) and (0x0000000F.inv())
                    dayMask = dayBit or 0x00000005
                    // Requires the day bit together with both bits of 0x5 in the low nibble. For
                    // example, day 5 (shift 12) gives dayMask 0x00001005, which matches repeatType
                    // 0x00001005.
                    if (dayMask == (repeatType and dayMask)) {
                        findAlarmIds.add(alarmItem.mId)
                        return
                    }
                    day++
                }
            } else if (dayDifference == 2) {
                // Sunday or Saturday set with low nibble 5 matches at once; Friday matches only if
                // its HHMM is not before fromHourMinutes.
                if ((repeatType and (0x00000005 or 0x10000000)) == (0x00000005 or 0x10000000) ||
                    (repeatType and (0x00000005 or 0x00000010)) == (0x00000005 or 0x00000010)) {
                    findAlarmIds.add(alarmItem.mId)
                } else if ((repeatType and (0x00000005 or 0x00000100))
                    == (0x00000005 or 0x00000100)) {
                    // Both values are HHMM. With fromHourMinutes 1800, an alarm at 1930 matches
                    // and one at 730 does not.
                    if (alarmItem.mAlarmTime >= fromHourMinutes) {
                        findAlarmIds.add(alarmItem.mId)
                    }
                }
            }
        }
        /**
         * A null alarmItem adds nothing. Daily alarms always match. A low nibble of 1 matches only
         * when the next ring date equals dayOfYear and year. Other alarms test the weekday of
         * dateTime, read as epoch millis in tz.
         */
        fun checkSpecificDateAlarm(alarmItem: AlarmItem?, findAlarmIds : ArrayList <Int>, dayOfYear: Int, year: Int,
                                   dateTime: String, tz: TimeZone?) {
            if(alarmItem != null) {
                val cal = Calendar.getInstance()
                // Get the hour and minute of Current time
                val currentHour = cal[Calendar.HOUR_OF_DAY]
                val currentMinute = cal[Calendar.MINUTE]

                if (cal.timeInMillis < alarmItem.mAlertTime) {
                    cal.timeInMillis = alarmItem.mAlertTime
                } else {
                    // Only the date is read afterwards, so cal keeps the current time of day and
                    // just moves to tomorrow once mAlarmTime has been reached.
                    if (currentHour * 100 + currentMinute >= alarmItem.mAlarmTime) {
                        cal.add(Calendar.DAY_OF_YEAR, 1)
                    }
                }

                // Get the Year of the next alert day
                val curYear = cal[Calendar.YEAR]
                // Get the Day of Year of the next alert day
                val curDay = cal[Calendar.DAY_OF_YEAR]

                val repeat = alarmItem.mRepeatType
                if (((repeat and (0x0000000F.inv())) or 0x00000005) == 0x11111115) {
                    findAlarmIds.add(alarmItem.mId)
                } else if (repeat and 0xF == 1) {
                    if (dayOfYear == curDay && year == curYear) {
                        findAlarmIds.add(alarmItem.mId)
                    }
                } else {
                    val searchDate = Calendar.getInstance(tz)
                    // dateTime must be a decimal number, or valueOf throws NumberFormatException.
                    searchDate.timeInMillis = java.lang.Long.valueOf(dateTime)
                    val dayBit = (0x00000001 shl ((7 - searchDate[Calendar.DAY_OF_WEEK] + 1) * 4)) and (0x0000000F.inv())
                    val result = repeat and dayBit
                    // Matches when the alarm has the bit for the searched weekday. A Monday search
                    // (DAY_OF_WEEK 2) tests 0x01000000.
                    if (result and repeat > 0) {
                        findAlarmIds.add(alarmItem.mId)
                    }
                }
            }
        }
    }
}
