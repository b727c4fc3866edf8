/*
 * Turns external alarm requests into database work: it creates or edits an alarm from a time, a
 * date and repeat days, searches alarms by time window, date, weekday and active state, turns
 * alarms on or off, deletes them, finds the next alert, and snoozes or dismisses a ringing alarm.
 * Each operation reads and writes rows through AlarmProvider.CONTENT_URI and calls
 * AlarmManagerUtil.enableNextAlert after a successful change. Results go out two ways: a returned
 * status code or string, and a JSON array of alarm details kept in mAlarmDataArray, which later
 * calls replace and alarmInfoJSON exposes. Incoming epoch-millis strings are split into calendar
 * fields in UTC through mTimeZone. Ringing alarms are stopped with local broadcasts chosen by the
 * mAlarmAlertId fields of AlarmService and CAlarmService.
 */
package com.samsung.android.watch.alarm.bixby

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.samsung.android.watch.alarm.model.AlarmDataHandler
import com.samsung.android.watch.alarm.model.AlarmItem
import com.samsung.android.watch.alarm.model.AlarmManagerUtil
import com.samsung.android.watch.alarm.model.AlarmRingtoneManager
import com.samsung.android.watch.alarm.model.VibrationDataHandler
import com.samsung.android.watch.alarm.provider.AlarmProvider
import com.samsung.android.watch.alarm.util.AlarmUtils
import com.samsung.android.watch.alarm.util.Logger
import com.samsung.android.watch.alarm.viewmodel.AlarmService
import com.samsung.android.watch.alarm.viewmodel.CAlarmService
import java.util.Arrays
import java.util.Calendar
import java.util.TimeZone
import org.json.JSONArray

private const val TAG = "BixbyAlarmDataHandler"

/**
 * Each instance keeps its own result array, so callers must read alarmInfoJSON from the same
 * instance that ran the operation.
 */
class BixbyAlarmDataHandler {
    /**
     * Holds the JSON details left by the latest operation. Most methods first replace it with a
     * fresh array, and snoozeDismissAlarmControl sets it to null. The early returns in findAlarms
     * and getNextAlarm leave the previous content in place.
     */
    @JvmField
    var mAlarmDataArray: JSONArray? = null

    /**
     * Creates an alarm when alarmId is -1 and edits that alarm otherwise. Traced return codes: 4
     * when the date lies more than a day ahead; -2 when 20 alarms already exist; -1 when the alarm
     * to edit is missing, when no time, date or repeat list was given, or when the write reports
     * no row; 2 when the same alarm already exists or a new alarm replaced a duplicate; 1
     * otherwise. startDate and date are epoch-millis strings, so toLong throws on non-numeric
     * input.
     */
    @Synchronized
    fun createOrUpdateAlarm(
        context: Context, alarmId: Int, is12HourFormat: Boolean,
        startDate: String?, date: String?, repeatType: ArrayList<Int>?
    ): Int {
        Logger.i(TAG, "alarmDate = $date, alarmTime = $startDate")
        // Any ringing alarm is dismissed (nDismiss true) before the new settings apply, with one
        // broadcast for each service whose alert id is not -1.
        if (CAlarmService.mAlarmAlertId != -1 || AlarmService.mAlarmAlertId != -1) {
            if (CAlarmService.mAlarmAlertId != -1) {
                val intent = Intent()
                intent.action = "com.samsung.android.watch.alarm.C_ACTION_ALARM_BIXBY_STOP_ALERT_AND_SERVICE"
                intent.putExtra("nDismiss", true)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }

            if (AlarmService.mAlarmAlertId != -1) {
                val intent = Intent()
                intent.action = "com.samsung.android.watch.alarm.ACTION_ALARM_BIXBY_STOP_ALERT_AND_SERVICE"
                intent.putExtra("nDismiss", true)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
        }

        var alarm: AlarmItem?

        //Absolute time : Either AlarmTime or Alarm Date or Both Provided by user
        var checkAbsoluteTransaction = 0
        var alarmTimeHour = -1
        var alarmTimeMin = -1

        // check alarm date is 24hour from current time
        if (startDate != null && date != null) {
            // Hour and minute are read in UTC, so startDate must carry the wall-clock time in its
            // UTC fields.
            val calendarStartTime = Calendar.getInstance(mTimeZone)
            calendarStartTime.timeInMillis = startDate.toLong()
            alarmTimeHour = calendarStartTime.get(Calendar.HOUR_OF_DAY)
            alarmTimeMin = calendarStartTime.get(Calendar.MINUTE)
            val alarmTimeHourMinutes = (alarmTimeHour * 100 + alarmTimeMin)
            val currentTime = Calendar.getInstance()
            currentTime.timeInMillis = System.currentTimeMillis()
            val currentTimeHourMinutes = (currentTime.get(Calendar.HOUR_OF_DAY) * 100 + currentTime.get(Calendar.MINUTE))
            val calendarEndDate = Calendar.getInstance(mTimeZone)
            calendarEndDate.timeInMillis = date.toLong()
            // The day gap is the year difference times the number of days in the current year,
            // plus the day-of-year difference. For example, target Jan 1, today Dec 31 of a
            // 365-day year: 1 * 365 + 1 - 365 = 1.
            val diffDays = (calendarEndDate[Calendar.YEAR] - currentTime[Calendar.YEAR]) * currentTime.getActualMaximum(Calendar.DAY_OF_YEAR) +
                    calendarEndDate[Calendar.DAY_OF_YEAR] - currentTime[Calendar.DAY_OF_YEAR]

            Logger.i(
                TAG,
                "check for random date diff = " + diffDays + "  currentTimeHourMinutes = " + currentTimeHourMinutes + "alarmTimeHourMinutes = " + alarmTimeHourMinutes
            )

            // Today is accepted, and tomorrow only at or before the current HHMM. With now at
            // 1030, tomorrow at 1100 returns 4 and tomorrow at 0900 passes; past days also return
            // 4.
            if (diffDays > 1 || diffDays < 0 || (diffDays == 1 && currentTimeHourMinutes < alarmTimeHourMinutes)) {
                //Not able to create alarm after 24 hour
                return 4
            }
        }

        if (alarmId == -1) {
            // Request for create a new alarm
            if (AlarmDataHandler.getAlarmCount(context) >= 20) {
                // Not able to create alarm, because of maximum alarm count
                Logger.i(TAG, "createOrUpdateAlarm() Not able to create New alarm , ALARM_COUNT_MAX")
                return -2
            }
            alarm = AlarmItem()
        } else {
            // Request for edit existing alarm
            alarm = AlarmDataHandler.getAlarm(context, alarmId)
            if (alarm == null) {
                Logger.i(TAG, "try to edit alarm but there is no alarm for alarmId~!!")
                return -1
            }
        }

        // Every created or edited alarm is switched on, and its snooze count is reset. Its create
        // time is refreshed and later serves as the base for calculateFirstAlertTime.
        alarm.mActivate = 1
        alarm.mSnoozeDoneCount = 0
        alarm.setCreateTime()
        // checkAbsoluteTransaction counts how many of time, repeat list and date were supplied. If
        // it stays 0, nothing is written and the method ends with -1.
        if (startDate != null) {
            checkAbsoluteTransaction++
            val calendar = Calendar.getInstance(mTimeZone)
            calendar.timeInMillis = startDate.toLong()
            alarmTimeHour = calendar.get(Calendar.HOUR_OF_DAY)
            alarmTimeMin = calendar.get(Calendar.MINUTE)
            // Default sound and vibration are applied only to new alarms and only when a time is
            // given. Edits keep their stored settings.
            setSoundMode(context, alarm, alarmId)
            // The stored value is 24-hour HHMM in either format, so 19:05 is stored as 1905.
            alarm.mAlarmTime = (alarmTimeHour * 100 + alarmTimeMin)

        } else {
            // An edit without a new time splits the stored HHMM back apart, so 1905 gives 19 and
            // 5. For a new alarm without a time, both values stay -1.
            if (alarmId != -1) {
                alarmTimeHour = alarm.mAlarmTime / 100
                alarmTimeMin = alarm.mAlarmTime % 100
            }
        }

        Logger.i(TAG, "createOrUpdateAlarm() hour = $alarmTimeHour, minute = $alarmTimeMin")
        var resultCode = 1
        // The repeat list is used only with 1 to 7 entries. Any other list falls through to the
        // one-time branch or to the branch that keeps weekly bits.
        if (repeatType != null && repeatType.isNotEmpty() && repeatType.size < 8) {
            Logger.i(TAG, "createOrUpdateAlarm() alarmDays = $repeatType")

            checkAbsoluteTransaction++

            // Each day of the week takes one nibble of the repeat type
            var dayBits = 0
            val type = IntArray(repeatType.size)
            for (i in type.indices) {
                type[i] = repeatType[i]
                val index: Int = type[i] - 1
                // Day d sets the lowest bit of nibble 8 - d: day 1 gives 0x10000000, day 2 gives
                // 0x01000000, day 7 gives 0x00000010. The mask clears the low nibble, so day 8
                // (shift 0) and day 0 (shift 32, which the JVM reduces to 0) add nothing. Example:
                // [2, 4] gives 0x01010000.
                dayBits = dayBits or ((0x01 shl ((7 - index) * 4)) and 0x000f.inv())
            }

            // Any earlier repeat bits are replaced, and 5 is set in the low nibble, so [2, 4] is
            // stored as 0x01010005.
            alarm.mRepeatType = dayBits or 0x00000005

            alarm.mAlertTime = alarm.mCreateTime
            alarm.calculateFirstAlertTime(context)

        } else if (date != null || !alarm.isWeeklyAlarm()) {

            // The one-time path runs when a date is given or the alarm is not weekly. Its base
            // day, in the default zone, is the converted date, or the previous alert day for an
            // edit, or today.
            val calendar = Calendar.getInstance()
            if (date != null) {
                checkAbsoluteTransaction++
                calendar.timeInMillis = BixbyAlarmDataUtils.getUtcTimeToLocal(date.toLong())
            } else if (alarmId != -1) {
                //Edit Request.
                if (alarm.mAlertTime > 0) {
                    calendar.timeInMillis = alarm.mAlertTime
                }
            }
            calendar.set(Calendar.HOUR_OF_DAY, alarmTimeHour)
            calendar.set(Calendar.MINUTE, alarmTimeMin)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            // setSpecificDate may push the calendar to the next day, so the weekday is read only
            // afterwards.
            setSpecificDate(calendar, alarm, alarmTimeHour, alarmTimeMin)

            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so dayOfWeek runs from 6 down to
            // 0. The shift (dayOfWeek + 1) * 4 then matches the repeat layout above: Sunday gives
            // 0x10000000, Monday gives 0x01000000, Saturday gives 0x00000010.
            val dayOfWeek: Int = 7 - calendar[Calendar.DAY_OF_WEEK]

            var dayBits = 0
            dayBits = dayBits or ((0x01 shl ((dayOfWeek + 1) * 4)) and 0x000f.inv())

            // The shift right and left by 4 and the mask leave dayBits unchanged, because its low
            // nibble is already clear. The day bit is ORed into the existing mRepeatType before
            // setOneTimeAlarm runs.
            alarm.mRepeatType = (((dayBits shr 4) shl 4) and 0x000f.inv()) or alarm.mRepeatType

            alarm.setOneTimeAlarm()

        } else {
            // This branch handles an edit of a weekly alarm with neither a repeat list nor a date.
            // The repeat bits are kept, and the first alert is recomputed from the new create
            // time.
            alarm.mAlertTime = alarm.mCreateTime
            alarm.calculateFirstAlertTime(context)
        }

        if (checkAbsoluteTransaction > 0) {
            // If an identical alarm already exists, its details are returned and the row with
            // alarm.mId is deleted. For an edit, that row is the alarm being edited.
            val sameAlarmId = AlarmDataHandler.findCheckSameAlarmId(context, alarm)
            if (sameAlarmId != -1) {
                //Same Alarm Set Earlier.
                Logger.i(TAG, "Exist same alarm, do not insert/update db")
                val sameAlarmItem = AlarmDataHandler.getAlarm(context, sameAlarmId)
                if (sameAlarmItem != null) {
                    mAlarmDataArray = JSONArray()
                    BixbyAlarmDataUtils.setAlarmInfoJSON(sameAlarmItem, mAlarmDataArray)
                } else Logger.e(TAG, "sameAlarmItem == null")
                AlarmDataHandler.deleteAlarm(context, alarm.mId)
                return 2
            }

            // For a new alarm only, an older duplicate is deleted before the insert, and success
            // then reports 2 instead of 1.
            val duplicateAlarmId = AlarmUtils.checkDuplicateAlarm(context, alarm)
            if (duplicateAlarmId != -1 && alarmId == -1) {
                //Delete the older one, if New Alarm Request is with Duplicate alarm
                AlarmDataHandler.deleteAlarm(context, duplicateAlarmId)
            }

            //Database operation
            var ret: Long
            if (alarmId == -1) {
                // add new alarm to DB
                val uri = context.contentResolver
                    .insert(AlarmProvider.CONTENT_URI, alarm.contentValues)
                // For an insert, ret is the id parsed from the returned URI. For an update, ret is
                // the row count. Either way it must be positive to count as success.
                ret = AlarmProvider.getId(uri)
                alarm.mId = ret.toInt()
            } else {
                ret = context.contentResolver.update(
                    AlarmProvider.CONTENT_URI,
                    alarm.contentValues,
                    "_id = " + alarm.mId, null
                ).toLong()
            }
            if (ret > 0) {
                // operation success
                if (duplicateAlarmId != -1 && alarmId == -1) {
                    resultCode = 2
                }
                mAlarmDataArray = JSONArray()
                BixbyAlarmDataUtils.setAlarmInfoJSON(alarm, mAlarmDataArray)
                // The next system alert is rescheduled only after a successful write.
                AlarmManagerUtil.enableNextAlert(context)
                return resultCode
            }
        }
        return -1
    }

    // Parses comma-separated alarm ids
    fun getAlarmIdsFromString(context: Context?, inputIds: String?): ArrayList<Int>? {
        // Separator characters are removed and the rest is split on commas, so " 3, 5 ,12" gives
        // [3, 5, 12]. If any piece is not an integer, including the empty pieces of "", "3,,5" or
        // "3,", the result is null rather than a partial list.
        if (inputIds == null) return null
        Logger.i(TAG, "getAlarmIdsFromString() inputStrings = $inputIds")
        val resultAlarmIds = ArrayList<Int>()

        var inputStr = Regex("\\p{Z}").replace(inputIds, "")
        val strArr = inputStr.split(",".toRegex()).toTypedArray()

        for (inputId in strArr) {
            try {
                resultAlarmIds.add(inputId.toInt())
            } catch (e: NumberFormatException) {
                Logger.i(
                    TAG,
                    "getAlarmIdsFromString() NumberFormatException!! inputId = $inputId"
                )
                return null
            }
        }

        return resultAlarmIds
    }

    // Parses comma-separated repeat days
    fun getRepeatTypeList(repeatType: String): ArrayList<Int> {
        val repeatDays = ArrayList<Int>()

        // Parses the same way, but with no catch: an empty or non-numeric piece throws
        // NumberFormatException to the caller.
        var inputStr = Regex("\\p{Z}").replace(repeatType, "")
        val strArr = inputStr.split(",".toRegex()).toTypedArray()

        for (s in strArr) {
            repeatDays.add(s.toInt())
        }

        return repeatDays
    }

    /**
     * Returns whatever the latest operation on this instance left, which may be null after
     * snoozeDismissAlarmControl.
     */
    val alarmInfoJSON: JSONArray?
        get() = mAlarmDataArray

    /**
     * currentTime is now with seconds set to 59, so a target anywhere in the current minute or
     * earlier counts as past. With now at 10:30:15, 10:30:00 moves to tomorrow at 10:30, while
     * 10:31 is kept. A past date moves to the day after today, because the calendar is reset to
     * now before a day is added.
     */
    fun setSpecificDate(calendar: Calendar, alarm: AlarmItem, hour: Int, min: Int) {
        //Do not allow for < 1 min than current time.
        val currentTime = Calendar.getInstance()
        currentTime.set(Calendar.SECOND, 59)
        if (calendar.timeInMillis <= currentTime.timeInMillis) {
            calendar.timeInMillis = currentTime.timeInMillis

            //Alarm should be Scheduled for Next day for the alarm time
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, min)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
        }
        alarm.mAlertTime = calendar.timeInMillis
    }

    fun setSoundMode(context: Context, item: AlarmItem, id: Int) {
        // Only a new alarm (id -1) gets defaults: sound and vibration on, the default ringtone URI
        // and its index, and the pattern of vibration entry 0.
        if (id == -1) {
            // New alarm, set alarm ring/vibration default parameter
            val ringtoneManager = AlarmRingtoneManager(context)
            item.setSoundOn(true)
            item.setVibrationOn(true)
            val ringtoneUri = AlarmRingtoneManager.AlarmRingtone.getDefaultRingtoneUri(context)
                .toString()
            item.mSoundUri = ringtoneUri
            item.mAlarmSoundTone = ringtoneManager.getRingtoneIndex(ringtoneUri)
            item.mVibrationPattern =
                VibrationDataHandler(context).getVibrationAtIndex(0).mPatternIndex
        }
    }

    /**
     * timeStrings must hold at least four entries: the ambiguous AM/PM flag, then date, start and
     * end epoch-millis strings. The method returns matching ids, ordered by time of day. A list
     * holding only -1000 means no alarms are stored. When nothing matches, setAlarmInfo appends
     * -2000.
     */
    fun findAlarms(
        context: Context,
        timeStrings: Array<String?>,
        repeatType: ArrayList<Int>?,
        alarmName: String?,
        activeState: String?
    ): ArrayList<Int> {
        val resultAlarmId = ArrayList<Int>()
        val selectionArgs = ArrayList<String?>()
        val isAmbiguousAMPM: String? = timeStrings[0]
        var alarmDate: String? = timeStrings[1]
        var fromAlarmTime: String? = timeStrings[2]
        var toAlarmTime: String? = timeStrings[3]

        Logger.i(
            TAG,
            "findAlarms() isAmbiguousAMPM = $isAmbiguousAMPM, dateTime = $alarmDate, startAlarmTime = $fromAlarmTime, endAlarmTime = $toAlarmTime"
        )
        Logger.i(
            TAG, "findAlarms() alarmName = " + alarmName
                    + ", alarmState = " + activeState
        )
        repeatType?.let {
            Logger.i(TAG, "findAlarms() repeatType =  $repeatType")
        }
        var selection: String? = ""

        // This early return skips setAlarmInfo, so the JSON array from an earlier call stays
        // unchanged.
        if (AlarmDataHandler.getAlarmCount(context) <= 0) {
            // No alarm exists
            resultAlarmId.add(0, -1000)
            return resultAlarmId
        }

        //Date and Time in millis
        var startTimeMillisString: String? = null

        //Hour and minutes as HHMM
        var fromHourMinutes = -1
        var toHourMinutes: Int

        var dayDifference = -1
        // nextWeekDay takes the start instant's UTC weekday, from 1 (Sunday) to 7 (Saturday), and
        // is passed to checkWeekDaysAlarms.
        var nextWeekDay = -1

        var repeatSearch = false
        //Search specific date by day of year and year
        var searchDayOfYear = -1
        var searchDateYear = -1

        if (fromAlarmTime != null) {
            // The start instant is split into UTC hour and minute and truncated to the whole
            // minute for the later range check.
            val calendar = Calendar.getInstance(mTimeZone)
            calendar.timeInMillis = fromAlarmTime.toLong()

            nextWeekDay = calendar[Calendar.DAY_OF_WEEK]
            var hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            startTimeMillisString = calendar.timeInMillis.toString()
            fromHourMinutes = (hourOfDay * 100 + minute)
            Logger.i(
                TAG,
                "start time startAlarmHour = $hourOfDay startAlarmMin = $minute"
            )

            if (toAlarmTime != null && fromAlarmTime != toAlarmTime) {
                //SpanDate
                repeatSearch = false
                calendar.timeInMillis = toAlarmTime.toLong()

                hourOfDay = calendar[Calendar.HOUR_OF_DAY]
                toHourMinutes = (hourOfDay * 100 + calendar.get(Calendar.MINUTE))

                val diffMillis = Math.abs(startTimeMillisString.toLong() - toAlarmTime.toLong())
                // The difference is counted in whole days, truncated: a 47-hour span gives 1 and a
                // 49-hour span gives 2.
                dayDifference = (diffMillis / (24 * 60 * 60 * 1000)).toInt()
                Logger.i(TAG, " day diff = $dayDifference")
                // For spans over one day the date filter is dropped, and rows are filtered by the
                // repeatSearch branch in the loop.
                if (dayDifference > 1) {
                    repeatSearch = true
                    alarmDate = null
                }

                Logger.i(
                    TAG,
                    "startAlarmHourMin = $fromHourMinutes endAlarmHourMin = $toHourMinutes"
                )
                // A window that crosses midnight is split in two. For example, 22:00 to 03:00
                // becomes 2200 to 2400 OR 0 to 300. Equal HHMM values on different days also take
                // this path and match every time of day. AND binds tighter than OR, and the clause
                // is parenthesized if an active filter is added.
                if (toHourMinutes <= fromHourMinutes) {
                    //For ex: 10:00 PM to 3:00 AM
                    selection += "alarmtime >= ?"
                    selection += " AND "
                    selection += "alarmtime <= ?"
                    selection += " OR "
                    selection += "alarmtime >= ?"
                    selection += " AND "
                    selection += "alarmtime <= ?"

                    selectionArgs.add(fromHourMinutes.toString())
                    selectionArgs.add(2400.toString())
                    selectionArgs.add("0")
                    selectionArgs.add(toHourMinutes.toString())
                } else {
                    //For ex: 1:00 PM to 4:00 PM
                    selectionArgs.add(fromHourMinutes.toString())
                    selectionArgs.add(toHourMinutes.toString())
                    selection += "alarmtime >= ?"
                    selection += " AND "
                    selection += "alarmtime <= ?"
                }

            } else {
                //Specific TimeDate
                if ("True".equals(isAmbiguousAMPM, ignoreCase = true)) {
                    // With an ambiguous hour both halves of the day match: 7:30 and 19:30 both
                    // give 730 or 1930. Hour 12 or 0 gives hours 0, so 12:15 matches 15 or 1215
                    // and 0:15 matches 15 twice.
                    val hours = hourOfDay % 12
                    selectionArgs.add((hours * 100 + minute).toString())
                    if (hours == 0) {
                        selectionArgs.add(fromHourMinutes.toString())
                    } else {
                        selectionArgs.add(((hours + 12) * 100 + minute).toString())
                    }
                    selection = "(alarmtime = ? OR alarmtime = ?)"
                } else {
                    selectionArgs.add(fromHourMinutes.toString())
                    selection = "alarmtime = ?"
                }
            }
        }

        // alarmDate may have been cleared above for wide ranges. Otherwise its UTC year and day of
        // year become the date filter.
        if (alarmDate != null) {
            val calendarSpecificTime = Calendar.getInstance(mTimeZone)
            calendarSpecificTime.timeInMillis = alarmDate.toLong()
            searchDateYear = calendarSpecificTime[Calendar.YEAR]
            searchDayOfYear = calendarSpecificTime[Calendar.DAY_OF_YEAR]
        }

        // activeState null, empty or "0" adds no active filter, "1" adds active = 1, and any other
        // value adds active = 0. With "0" and no time clause, the selection becomes null, and the
        // query then passes neither selection nor arguments.
        if (activeState != null && activeState.isNotEmpty()) {
            var prefix: String? = ""
            if (selection!!.isNotEmpty()) {
                prefix = "( $selection )  AND "
            } else if ("0" == activeState) {
                selection = null
            }
            if (selection != null && "0" != activeState) {
                prefix += "active = ?"
                selection = prefix
                if ("1" == activeState) {
                    selectionArgs.add(activeState)
                } else {
                    // Value should be 0 or 1
                    selectionArgs.add("0")
                }
            }
        }

        // Arguments are passed only together with a selection.
        val selectionArgArray = if (selection != null) selectionArgs.toTypedArray()
        else null

        Logger.i(TAG, "findAlarms() , selection " + selection + "  " + Arrays.toString(selectionArgArray))

        val cursor = context.contentResolver.query(
            AlarmProvider.CONTENT_URI, null /*projection*/, /*cursor fields*/
            selection, /*where clause*/
            selectionArgArray, "alarmtime ASC , alerttime ASC" /*sortOrder*/
        )

        try {
            if (cursor == null) {
                //Return EMPTY List of Alarms;
            } else {
                // Only column 0 is read, as the id. The full item is reloaded through
                // AlarmDataHandler, and rows that fail to reload are skipped.
                while (cursor.moveToNext()) {
                    val alarm = AlarmDataHandler.getAlarm(
                        context,
                        cursor.getInt(0)
                    )
                        ?: //ImpossibleCase;
                        continue
                    Logger.i(TAG, "find Item " + alarm.toString())

                    // Each row meets only one extra filter, chosen in this order: specific date,
                    // repeat days, wide range, otherwise every row the query returned.
                    if (searchDateYear != -1 && searchDayOfYear != -1) {
                        //Specific Random Date Search For Month and Year
                        alarmDate?.let {
                            BixbyAlarmDataUtils.checkSpecificDateAlarm(
                                alarm,
                                resultAlarmId,
                                searchDayOfYear,
                                searchDateYear,
                                it,
                                mTimeZone
                            )
                        }
                    } else if (repeatType != null && repeatType.isNotEmpty()) {
                        //Day Basis AlarmSearch - (Find Specific Day For Multiple Day Alarms , Else the Remaining Alarms)
                        BixbyAlarmDataUtils.checkGivenDayAlarm(
                            alarm,
                            resultAlarmId,
                            repeatType
                        )
                    } else if (repeatSearch) {
                        //RepeatSearch For a Randomly set Alarm,  for >24hr WeekDay operation
                        if (alarm.mAlertTime >= BixbyAlarmDataUtils.getUtcTimeToLocal(
                                startTimeMillisString!!.toLong()
                            ) && alarm.mAlertTime <= BixbyAlarmDataUtils.getUtcTimeToLocal(
                                toAlarmTime!!.toLong()
                            )
                        ) {
                            // A row passes when its next alert time lies between the two range
                            // ends, with each end first passed through getUtcTimeToLocal.
                            resultAlarmId.add(alarm.mId)
                        } else {
                            val repeatInfo = alarm.mRepeatType
                            // 0x11111115 is what the repeat branch of createOrUpdateAlarm stores
                            // for days 1 to 7. Other patterns are checked by checkWeekDaysAlarms
                            // against the start HHMM, the day span and the start weekday.
                            if (repeatInfo == 0x11111115) {
                                // Alarm repeating on every day of the week
                                resultAlarmId.add(alarm.mId)
                            } else {
                                BixbyAlarmDataUtils.checkWeekDaysAlarms(
                                    repeatInfo,
                                    resultAlarmId,
                                    alarm,
                                    fromHourMinutes,
                                    dayDifference,
                                    nextWeekDay
                                )
                            }
                        }
                    } else {
                        // No further search condition, take every found alarm
                        resultAlarmId.add(alarm.mId)
                    }
                }
            }
        } finally {
            // The finally block closes the cursor even if reloading an alarm throws.
            cursor?.close()
        }
        // This refreshes the JSON array and can append -2000 to the list that is returned.
        setAlarmInfo(context, resultAlarmId)
        return resultAlarmId
    }

    /**
     * Rebuilds the JSON array from the given ids and skips ids with no stored alarm. An empty list
     * gets -2000 appended in place, so the caller's list changes too.
     */
    fun setAlarmInfo(context: Context, resultalarmIds: ArrayList<Int>) {
        mAlarmDataArray = JSONArray()

        if (resultalarmIds.isEmpty()) {
            //To Return Bixby NoActiveAlarmLeft.
            resultalarmIds.add(-2000)
        } else {
            var alarm: AlarmItem?
            for (i in resultalarmIds.indices) {
                alarm = AlarmDataHandler.getAlarm(context, resultalarmIds[i])
                if (alarm != null) {
                    BixbyAlarmDataUtils.setAlarmInfoJSON(alarm, mAlarmDataArray)
                }
            }
        }
    }

    /**
     * Changes and saves only alarms whose state differs from activeState, but lists every existing
     * alarm in the JSON array. Missing ids are ignored. Example: turning on [3 active, 5 inactive]
     * updates 5, lists both, and returns 1.
     */
    fun turnOnOffAlarmByAlarmIds(
        context: Context, activeState: Boolean,
        findAlarmIds: ArrayList<Int>
    ): Int {
        Logger.i(
            TAG,
            "========turnOnOffAlarmByAlarmIds()========= isAlarmTurnOn = $activeState"
        )
        var alarm: AlarmItem?
        var count = 0
        mAlarmDataArray = JSONArray()
        for (alarmId in findAlarmIds) {
            alarm = AlarmDataHandler.getAlarm(context, alarmId)
            if (alarm != null && ((activeState && alarm.mActivate == 0) || (!activeState && alarm.mActivate != 0))) {
                if (activeState) {
                    alarm.setActive(context)
                } else {
                    alarm.setInactive()
                }
                AlarmDataHandler.updateAlarm(context, alarm)
                BixbyAlarmDataUtils.setAlarmInfoJSON(alarm, mAlarmDataArray)
                count++
            } else if (alarm != null) {
                BixbyAlarmDataUtils.setAlarmInfoJSON(alarm, mAlarmDataArray)
            }
        }

        // Alerts are rescheduled only when at least one alarm changed.
        if (count != 0) {
            AlarmManagerUtil.enableNextAlert(context)
        }
        return count
    }

    /**
     * Deletes all ids in one call with OR-joined placeholders: [4, 9, 11] gives "_id = ? OR _id =
     * ? OR _id = ?" with arguments "4", "9", "11". The provider's count is returned and can be
     * smaller than the list when ids are missing. The JSON array is left empty.
     */
    @Synchronized
    fun deleteAlarmByAlarmIds(context: Context, findAlarmIds: ArrayList<Int>): Int {
        Logger.i(TAG, "========deleteAlarmByAlarmIds()=========")
        val count = findAlarmIds.size
        mAlarmDataArray = JSONArray()
        val selection = StringBuilder()
        val selectionArgs = ArrayList<String?>()
        for (i in 0 until count) {
            if (selection.isEmpty()) {
                selection.append("_id = ?")
            } else {
                selection.append(" OR _id = ?")
            }
            selectionArgs.add(findAlarmIds[i].toString())
        }
        val selectionArgArray = selectionArgs.toTypedArray()

        val result = context.contentResolver.delete(
            AlarmProvider.CONTENT_URI,
            selection.toString(),
            selectionArgArray
        )

        if (result > 0) {
            AlarmManagerUtil.enableNextAlert(context)
        }
        Logger.i(TAG, "Delete result : $result")
        return result
    }

    //UpCommingAlarm.

    @Synchronized
    fun getNextAlarm(context: Context): String {
        // Returns "NoAlarmExist" for an empty table, leaving the JSON array untouched. It returns
        // "NoUpcomingAlarms" when no row is active. Otherwise it returns "success" for the first
        // active row, which has the earliest alerttime, with ties broken by active and then by
        // newest createtime. Only that alarm goes into the JSON array.
        var result = "NoUpcomingAlarms"
        if (AlarmDataHandler.getAlarmCount(context) <= 0) {
            return "NoAlarmExist"
        }
        mAlarmDataArray = JSONArray()

        val selection = "active > 0"
        val sortOrder = "alerttime ASC, active ASC, createtime DESC"

        var selectedAlarm = -1
        val cursor = context.contentResolver.query(
            AlarmProvider.CONTENT_URI, null /*projection*/, /*cursor fields*/
            selection, /*where clause*/
            null, sortOrder /*sortOrder*/
        )

        cursor?.use {
            if (it.count > 0) {
                it.moveToFirst()
                val selectedId = it.getInt(0)
                result = "success"
                selectedAlarm = selectedId
                mAlarmDataArray = JSONArray()
                // The !! operator throws NullPointerException if no item can be built from the
                // row.
                val alarm = AlarmItem.createItemFromCursor(it)!!
                Logger.i(
                    TAG,
                    "getNextAlarm select id: " + selectedId + " get item id" + alarm.mId
                )
                BixbyAlarmDataUtils.setAlarmInfoJSON(alarm, mAlarmDataArray)
            }
        }
        Logger.i(TAG, "getNextAlarm select id: $selectedAlarm")
        return result
    }

    /**
     * Return values: 0 when nothing is ringing or the alert's alarm cannot be loaded, 2 for the C
     * service, 1 when the broadcast carries nDismiss false or when dismissType is false, and -1
     * for a forced dismiss. The JSON array is filled only on the regular service path with a
     * loaded alarm.
     */
    fun snoozeDismissAlarmControl(context: Context, dismissType: Boolean): Int {
        var stopServiceFlag = 0
        mAlarmDataArray = null
        if ((AlarmService.mAlarmAlertId != -1) || (CAlarmService.mAlarmAlertId != -1)) {
            val intent = Intent()
            // If both services report an alert, only the C service gets the broadcast, and it
            // passes dismissType through unchanged.
            if (CAlarmService.mAlarmAlertId != -1) {
                // If alarm is C pattern, stop always
                intent.action = "com.samsung.android.watch.alarm.C_ACTION_ALARM_BIXBY_STOP_ALERT_AND_SERVICE"
                intent.putExtra("nDismiss", dismissType)
                stopServiceFlag = 2
            } else if (AlarmService.mAlarmAlertId != -1) {
                intent.action = "com.samsung.android.watch.alarm.ACTION_ALARM_BIXBY_STOP_ALERT_AND_SERVICE"

                val alarm = AlarmDataHandler.getAlarm(context, AlarmService.mAlarmAlertId)
                if (alarm != null) {
                    // When dismissType is true but isDefaultStop is false, the broadcast carries
                    // nDismiss false and the method returns 1. This is the same code that
                    // dismissType false produces.
                    if (!alarm.isDefaultStop && dismissType) {
                        intent.putExtra("nDismiss", false)
                        stopServiceFlag = 1
                    } else {
                        intent.putExtra("nDismiss", true)
                        stopServiceFlag = if (!dismissType) {
                            1
                        } else {
                            -1
                        }
                    }
                    mAlarmDataArray = JSONArray()
                    BixbyAlarmDataUtils.setAlarmInfoJSON(alarm, mAlarmDataArray)
                }
            }
            // The broadcast is sent even when the alarm failed to load, and then carries no
            // nDismiss extra.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        return stopServiceFlag
    }

    companion object {
        /**
         * UTC zone used throughout this class to split incoming epoch-millis strings into hour,
         * minute, year and day-of-year fields.
         */
        @JvmField
        val mTimeZone: TimeZone = TimeZone.getTimeZone("UTC")
    }
}
