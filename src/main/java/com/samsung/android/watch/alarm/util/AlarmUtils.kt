/*
 * Companion helpers for alarm handling, keeping no state between calls. They check that a ringtone
 * URI resolves, query the alarm provider for identical or clashing alarms, and format alarm times
 * by locale and by the 12/24-hour setting. They also turn an alert time into a time-left message
 * and show messages on the Wear confirmation screen. getAlertDiffFromCurrent feeds
 * setAlarmTimeInfoStr, which uses formatTime for alarms more than a day away. checkDuplicateAlarm
 * can delete the passed alarm's stored row as a side effect.
 */
package com.samsung.android.watch.alarm.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import androidx.wear.activity.ConfirmationActivity
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.feature.Feature
import com.samsung.android.watch.alarm.model.AlarmDataHandler
import com.samsung.android.watch.alarm.model.AlarmItem
import com.samsung.android.watch.alarm.model.AlarmItemBase
import com.samsung.android.watch.alarm.model.ChinaHolidayPreference
import com.samsung.android.watch.alarm.provider.AlarmProvider
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale

class AlarmUtils {
    companion object {
        /**
         * Returns true for android.resource URIs without any lookup. Media store URIs count as
         * valid only if a query returns at least one row and one column. Any other scheme, or a
         * query that throws, gives false.
         */
        fun validRingtoneStr(context : Context, soundUri: String): Boolean {
            var bRet = false
            var tmpSoundUri = Uri.decode(soundUri)
            // Drop the query part before checking the uri
            if (tmpSoundUri.contains("?"))
                tmpSoundUri = tmpSoundUri.substring(0, tmpSoundUri.indexOf('?')).toString()
            val uri = Uri.parse(tmpSoundUri)
            // The scheme comes from the full decoded string, while the media check uses the copy
            // with its query part removed.
            val schemeUri = Uri.parse(Uri.decode(soundUri))
            val scheme = schemeUri.scheme
            Logger.i("AlarmUtils", "validRingtoneStr uri = $uri scheme:$scheme" + "schemeUri:" + schemeUri)
            if (scheme != null && scheme == "android.resource") {
                return true
            }
            else if (uri.toString().contains("content://media/")){
                try {
                    // A null cursor skips the block, so bRet stays false.
                    context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                        Logger.i("AlarmUtils", "getCount:" + cursor!!.count + "getColumnCount" + cursor.columnCount)
                        if (cursor != null && cursor.count > 0 && cursor.columnCount > 0)
                            bRet = true
                    }
                } catch (ex: Exception) {
                    Logger.e("AlarmUtils", "SoundUri error " + ex.toString())
                    return false
                }
            } else {
                bRet = false
            }
            Logger.i("AlarmUtils", "validRingtoneStr() / ret = $bRet")
            return bRet
        }

        fun checkSameAlarm(context: Context?, item: AlarmItem): Boolean {
            // Matches an active alarm on every listed column. The item's values are written into
            // the SQL text without quoting or selection arguments.
            val WHERE = """active = 1 AND
                    alarmtime = ${item!!.mAlarmTime} AND
                    alerttime = ${item.mAlertTime} AND
                    repeattype = ${item.mRepeatType} AND
                    alarmtone = ${item.mAlarmSoundTone} AND
                    featuremask = ${item.mFeatureMask} AND
                    snzcount = ${item.mSnoozeDoneCount} AND
                    vibrationpattern = ${item.mVibrationPattern}""".trimMargin()
            // -1 means no match; otherwise this holds the first column of the newest matching row,
            // because results are ordered by createtime DESC.
            var sameAlarmItemId = -1
            try {
                val cursor = context?.contentResolver?.query(AlarmProvider.CONTENT_URI, null, WHERE, null, "createtime DESC")
                if (cursor != null) {
                    cursor.use { c ->
                        if (c.count > 0) {
                            c.moveToFirst()
                            sameAlarmItemId = c!!.getInt(0)
                        }
                    }
                }
            } catch (ex: Exception) {
                Logger.e("AlarmUtils", "checkSameAlarm / Exception " + ex.toString())
            }
            Logger.i("AlarmUtils", "checkSameAlarm sameAlarmItemId = " + sameAlarmItemId)
            return (sameAlarmItemId != -1)
        }

        /**
         * Finds rows with the same alarmtime and repeattype, newest first, and skips rows whose
         * first column equals item.mId. For every other row, deleteAlarm runs for item.mId (when
         * it is not -1) and that row's value is kept. The result is therefore the oldest other
         * match, or -1 when there is none or the cursor is null. Example: rows 7, 5, 3 with mId 5
         * returns 3 and calls deleteAlarm(5) twice.
         */
        fun checkDuplicateAlarm(context: Context?, item: AlarmItem): Int {
            val cursor = context?.contentResolver?.query(AlarmProvider.CONTENT_URI,
                    null,
                    "alarmtime = " + item.mAlarmTime
                            + " AND repeattype"
                            + " = " + item.mRepeatType,
                    null, "createtime DESC")
            Logger.i("AlarmUtils", "checkDuplicateAlarm Cursor count = " + cursor?.count)
            var alarmId = -1
            cursor?.use {
                var count = it.count
                if (count > 0) {
                    var curId: Int
                    it.moveToFirst()
                    for (i in 0 until count) {
                        curId = it.getInt(0)
                        if (item.mId == curId) {
                            it.moveToNext()
                        } else {
                            if (item.mId != -1) {
                                AlarmDataHandler.deleteAlarm(context!!, item.mId)
                            }
                            alarmId = it.getInt(0)
                            it.moveToNext()
                        }
                    }
                }
            }
            return alarmId
        }

        /**
         * The message travels in ConfirmationActivity's message extra; nothing is returned to the
         * caller.
         */
        fun showAlarmModificationToast(activity: Activity, message: String) {
            Logger.i("AlarmUtils", "Alarm modification message " + message)
            val intent = Intent(activity, ConfirmationActivity::class.java)
            intent.putExtra("androidx.wear.activity.extra.MESSAGE", message)
            activity.startActivity(intent)
        }

        /**
         * Converts epoch millis to a Calendar in the default time zone before formatting.
         */
        fun getAlarmTimeString(context : Context?, time: Long): String {
            val c = Calendar.getInstance()
            c.setTimeInMillis(time)
            return formatTime(context, c)
        }

        fun formatTime(context: Context?, c: Calendar?): String {
            if (c == null) return ""

            // In 24-hour mode kk counts hours 1–24, so 00:05 renders as 24:05.
            val format = if (DateFormat.is24HourFormat(context)) "kk:mm" else "h:mm aa"
            if (format == "h:mm aa") {
                val hour = c[Calendar.HOUR_OF_DAY]
                val minutes = c[Calendar.MINUTE]
                var amPmStr = ""
                val dfs = DateFormatSymbols()
                val sAmPm = dfs.amPmStrings
                // The AM/PM word comes from the default locale's DateFormatSymbols: HOUR_OF_DAY
                // 12–23 gives PM and 0–11 gives AM.
                if (hour >= 12 && hour != 24) {
                    amPmStr = sAmPm[Calendar.PM]
                } else {
                    amPmStr = sAmPm[Calendar.AM]
                }
                // Korean and Chinese put the marker first, then a space, showing hour 0 as 12.
                // Example: 13:05 gives the PM word followed by " 1:05".
                if (Locale.getDefault().language == Locale.KOREA.language || Locale.getDefault().language == Locale.CHINA.language) {
                    val hour = hour.rem(12)
                    val hourFormat = if (hour == 0) 12 else hour
                    return String.format("%s %01d:%02d", amPmStr, hourFormat, minutes)
                } else if (Locale.getDefault().language == Locale.JAPAN.language) {
                    val hour = hour.rem(12)
                    val hourFormat = if (hour == 0) 0 else hour
                    return String.format("%s%01d:%02d", amPmStr, hourFormat, minutes)
                } else if (Locale.getDefault().language == "ur") {
                    val hour = hour.rem(12)
                    val hourFormat = if (hour == 0) 12 else hour
                    return String.format("%01d:%02d%s", hourFormat, minutes, "\u200E ".plus(amPmStr))
                } else {
                    // Other locales let DateFormat render "h:mm " and append the marker.
                    return (DateFormat.format("h:mm ", c).toString() + amPmStr)
                }
            } else {
                return DateFormat.format(format, c) as String
            }
        }

        /**
         * Returns [minutes, hours, days] until lAlertTime, after flooring the current time to the
         * whole minute. Example: at 10:15:40 with the alert at 12:30:00 the same day, the gap is 2
         * h 15 min, so the result is [15, 2, 0].
         */
        fun getAlertDiffFromCurrent(lAlertTime :Long): IntArray {
            val arrValuePicker = IntArray(3)
            val currCal : Calendar =  Calendar.getInstance()
            val time = currCal.timeInMillis
            val minMillis = DateUtils.MINUTE_IN_MILLIS
            val diffTime = lAlertTime - time / minMillis * minMillis
            var diffMinute: Int = (diffTime / minMillis % 60).toInt()
            val diffTotalHour: Int = (diffTime / DateUtils.HOUR_IN_MILLIS).toInt()
            val diffDay : Int = diffTotalHour / 24
            var diffHour : Int = diffTotalHour % 24

            // No hours or minutes left: count it as 23:59
            if(diffMinute == 0 && diffHour == 0  ) {
                diffMinute = 59
                diffHour = 23
            }

            arrValuePicker[0] = diffMinute
            arrValuePicker[1] = diffHour
            arrValuePicker[2] = diffDay

            return arrValuePicker
        }

        /**
         * With a day or more left, the message names the alarm time and date through
         * alarm_set_over_24h. Otherwise one entry of the alarm_set array is chosen by whether the
         * hours and minutes are singular or plural.
         */
        fun setAlarmTimeInfoStr(context: Context?, alertTime: Long) : String {
            val diff = getAlertDiffFromCurrent((alertTime))
            val daysLeft: Int = diff[2]
            val strToast: String
            if (daysLeft > 0) {
                val calendar = Calendar.getInstance();
                calendar.timeInMillis = alertTime
                val timeString = AlarmUtils.formatTime(context, calendar)
                val dateTime = StringProcessingUtils.getFormatDateTime(context, alertTime)
                strToast = context?.getString(R.string.alarm_set_over_24h, timeString, dateTime).toString()
            } else { //Alarm is set within current day
                val min: Int = diff[0]
                val hour: Int = diff[1]
                val arrStrToast = context?.resources?.getStringArray(R.array.alarm_set)
                // Index map: 5 when both are plural, 3 for plural hours with one minute, 4 for one
                // hour with plural minutes, and 6 for one hour and one minute. Example: 3 h 1 min
                // picks index 3, formatted with 3.
                if (hour > 0 && min > 0) {
                    strToast = if (hour > 1 && min > 1) {
                        String.format(arrStrToast?.get(5).toString(), hour, min)
                    } else if (hour > 1 && min == 1) {
                        String.format(arrStrToast?.get(3).toString(), hour)
                    } else if (min > 1 && hour == 1) {
                        String.format(arrStrToast?.get(4).toString(), min)
                    } else {
                        String.format(arrStrToast?.get(6).toString())
                    }
                } else if (hour > 0 && min == 0) {
                    strToast = String.format(arrStrToast?.get(2).toString(), hour)
                } else if (min > 1 && hour == 0) {
                    strToast = String.format(arrStrToast?.get(1).toString(), min)
                } else {
                    strToast = String.format(arrStrToast?.get(0).toString())
                }
            }
            return strToast
        }

        /**
         * In 24-hour mode the AM/PM view is hidden; otherwise it is shown and filled from the
         * item. The time text is set in both cases.
         */
        fun setAlarmTime(context: Context, item:AlarmItemBase, timeView: TextView, amPmText: TextView?) {
            if(StateUtils.is24HourFormat(context)) {
                amPmText?.visibility = View.GONE
            } else {
                amPmText?.visibility = View.VISIBLE
                amPmText?.text = item.alarmAmPmText
            }
            timeView.text = item.getAlarmTimetext(context)
        }

        /**
         * nextAlarmTime is compared as hour*100+minute. If now is at or past it, the date moves to
         * tomorrow. Example: at 07:30 (730) with nextAlarmTime 700, tomorrow is used. Type 0
         * formats that computed date; any other type formats id instead.
         */
        fun getDateTime(context: Context, nextAlarmTime: Int, id: Long, type: Int) : String {
            val calendar: Calendar = Calendar.getInstance()
            run {
                calendar.timeInMillis = System.currentTimeMillis()
                val nowHourMin = calendar[Calendar.HOUR_OF_DAY] * 100 + calendar[Calendar.MINUTE]
                if (nowHourMin >= nextAlarmTime) calendar.add(Calendar.DAY_OF_YEAR, 1)
            }
            return if(type == 0) StringProcessingUtils.getFormatDateTime(context, calendar.timeInMillis)
                else StringProcessingUtils.getFormatDateTime(context, id)
        }

        fun checkHolidayAlarmAlert(context: Context, item: AlarmItem): Boolean {
            var bNeedToShowAlarmAlert = false
            // Only an alarm that is flagged holiday, first and weekly, with holiday support on,
            // can return true; every other alarm returns false.
            if (item.isHoliday() && Feature.isSupportHolidayAlarm() && item.isFirstAlarm() && item.isWeeklyAlarm()) {
                // With Chinese holiday data, a Monday–Friday alert returns true only on a listed
                // holiday. A weekend alert returns true unless that day is a listed working day.
                // Without that data, the Korean/Japanese holiday check decides, using the item's
                // substitute-holiday flag.
                bNeedToShowAlarmAlert = if (Feature.isSupportChnHolidayAlarm()) {
                    val festival = HolidayUtils.getFestivalEffectDay(context, item.mAlertTime)
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = item.mAlertTime
                    val today = calendar[Calendar.DAY_OF_WEEK]
                    if (today >= Calendar.MONDAY && today <= Calendar.FRIDAY) {
                        // 1: holiday
                        if (festival == ChinaHolidayPreference.FESTIVAL_TYPE_HOLIDAY) {
                            Logger.i("AlarmUtils", "needToShowAlarmAlert false festival == Alarm.TYPE_HOLIDAY")
                            true
                        } else {
                            false
                        }
                    } else {
                        // 2: working day
                        if (festival == ChinaHolidayPreference.FESTIVAL_TYPE_WORKING) {
                            false
                        } else {
                            Logger.i("AlarmUtils", "needToShowAlarmAlert false festival != Alarm.TYPE_WORKING_DAY")
                            true
                        }
                    }
                } else HolidayUtils.isHolidayInKorJpn(item.mAlertTime, item.isSubstituteHoliday())
            }
            Logger.i("AlarmUtils", "bNeedToShowAlarmAlert $bNeedToShowAlarmAlert")
            return bNeedToShowAlarmAlert
        }
    }

}
