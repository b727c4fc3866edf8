/*
 * Holds one alarm's settings and schedule state, and converts it between a database cursor,
 * ContentValues, and a Parcel-marshalled byte array carried in an Intent extra. Turning an alarm
 * on runs calculateFirstAlertTime, which fills mAlertTime; for weekly alarms it uses
 * getNextAlertDayOffset and skips holiday days. updateAlarm then stores the item through
 * AlarmDataHandler and reschedules through AlarmManagerUtil.enableNextAlert. Snooze and dismiss
 * move mActivate between 0 (off), 1 (first alert) and 2 (snoozed). mFeatureMask bits are 1 sound,
 * 2 vibration, 4 holiday and 8 substitute holiday, and the low four bits of mRepeatType give the
 * type: 1 for one-time, 5 for weekly.
 */
package com.samsung.android.watch.alarm.model

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Parcel
import com.samsung.android.watch.alarm.activity.AlarmAlertActivity
import com.samsung.android.watch.alarm.util.AlarmUtils
import com.samsung.android.watch.alarm.util.Logger
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AlarmItem : AlarmItemBase(), Cloneable {
    /**
     * Stays -1 until set from cursor column 0 or from the parcel; alarmId returns it.
     */
    var mId: Int = -1
    var mCreateTime: Long = -1
    override var mActivate: Int = 0
    /**
     * Encodes hour * 100 + minute, so 730 is 07:30 and 1945 is 19:45; getHourFromAlarmTime and
     * getMinuteFromAlarmTime split it back.
     */
    override var mAlarmTime: Int = -1
    override val alertActivityClass: Class<AlarmAlertActivity> = AlarmAlertActivity::class.java
    /**
     * Epoch milliseconds of the next alert; setInactive writes -1 to mean no alert is scheduled.
     */
    override var mAlertTime: Long = -1
    override var mRepeatType: Int = 0
    /**
     * Counts snoozes of the current alert; setActive and setInactive reset it to 0.
     */
    var mSnoozeDoneCount: Int = 0
    var mSoundUri: String = ""
    var mVibrationPattern: Int = 0
    override var mAlarmName: String = ""
    var mFeatureMask: Int = 0
    var mAlarmSoundTone: Int = 0

    companion object {
        private const val TAG = "AlarmItem"

        /**
         * Columns are read by fixed index, so the query's column order must match: snooze count is
         * column 6, placed before the sound URI at 7.
         */
        fun createItemFromCursor(cursor: Cursor): AlarmItem {
            AlarmItem().apply {
                mId = cursor.getInt(0)
                mActivate = cursor.getInt(1)
                mCreateTime = cursor.getLong(2)
                mAlertTime = cursor.getLong(3)
                mAlarmTime = cursor.getInt(4)
                mRepeatType = cursor.getInt(5)
                mSoundUri = cursor.getString(7)
                mAlarmName = cursor.getString(8)
                mVibrationPattern = cursor.getInt(9)
                mSnoozeDoneCount = cursor.getInt(6)
                mFeatureMask = cursor.getInt(10)
                mAlarmSoundTone = cursor.getInt(11)

                Logger.i(TAG, "createItemFromCursor $this")
                if (mSoundUri == null) mSoundUri = ""
                if (mAlarmName == null) mAlarmName = ""

                return this
            }
        }
    }

    /**
     * Fields are written in a fixed order that readFromIntent reads back in the same order,
     * because Parcel reads by position; changing one method requires the same change in the other.
     */
    override fun getAsByteArray(): ByteArray {
        val parcel = Parcel.obtain()

        parcel.writeInt(mId)
        parcel.writeLong(mCreateTime)
        parcel.writeInt(mActivate)
        parcel.writeInt(mAlarmTime)
        parcel.writeLong(mAlertTime)
        parcel.writeInt(mRepeatType)
        parcel.writeString(mSoundUri)
        parcel.writeInt(mVibrationPattern)
        parcel.writeInt(mSnoozeDoneCount)
        parcel.writeString(mAlarmName)
        parcel.writeInt(mFeatureMask)
        parcel.writeInt(mAlarmSoundTone)

        parcel.setDataPosition(0)
        val ret = parcel.marshall()
        parcel.recycle()

        return ret
    }

    /**
     * Does nothing when the intent or the extra is missing, so the fields keep their current
     * values; the extra key is the one AlarmManagerUtil writes.
     */
    override fun readFromIntent(intent: Intent?) {
        val data = intent?.getByteArrayExtra("com.samsung.android.watch.alarm.ALARM_DATA")
        if (data != null) {
            val parcel = Parcel.obtain()
            parcel.unmarshall(data, 0, data.size)
            parcel.setDataPosition(0)

            mId = parcel.readInt()
            mCreateTime = parcel.readLong()
            mActivate = parcel.readInt()
            mAlarmTime = parcel.readInt()
            mAlertTime = parcel.readLong()
            mRepeatType = parcel.readInt()
            mSoundUri = parcel.readString() ?: ""
            mVibrationPattern = parcel.readInt()
            mSnoozeDoneCount = parcel.readInt()
            mAlarmName = parcel.readString() ?: ""
            mFeatureMask = parcel.readInt()
            mAlarmSoundTone = parcel.readInt()

            parcel.recycle()
        }
    }

    override val alarmId: Int
        get() = mId

    /**
     * The state change comes first so that the stored row carries the new alert time;
     * enableNextAlert then picks the earliest alarm again from the stored data.
     */
    override fun updateAlarm(context: Context, active: Boolean) {
        if (active) {
            setActive(context)
        } else {
            setInactive()
        }

        AlarmDataHandler.updateAlarm(context, this)
        AlarmManagerUtil.enableNextAlert(context)
    }

    fun setRepeatType(repeatData: Int) {
        mRepeatType = repeatData
    }

    /**
     * Reports a default stop once three snoozes have been counted.
     */
    override val isDefaultStop: Boolean
        get() = (mSnoozeDoneCount >= 3)

    /**
     * Keys are database column names; mId is left out, so an update cannot overwrite the row id.
     */
    val contentValues: ContentValues get() {
        val contentValues = ContentValues()

        contentValues.apply {
            put("active", mActivate)
            put("createtime", mCreateTime)
            put("alerttime", mAlertTime)
            put("alarmtime", mAlarmTime)
            put("repeattype", mRepeatType)
            put("snzcount", mSnoozeDoneCount)
            put("alarmuri", mSoundUri ?: "")
            put("name", mAlarmName ?: "")
            put("vibrationpattern", mVibrationPattern)
            put("featuremask", mFeatureMask)
            put("alarmtone", mAlarmSoundTone)
        }

        return contentValues
    }

    /**
     * Builds today at the alarm's hour and minute with seconds zeroed, and moves it to tomorrow if
     * that time has already passed. For example, at 08:00 with mAlarmTime 730, 07:30 today has
     * passed, so the result is 07:30 tomorrow. Weekly alarms then move forward to the first repeat
     * day on or after that date.
     */
    fun calculateFirstAlertTime(context: Context?) {
        val currentTime = System.currentTimeMillis()
        val calendar = Calendar.getInstance()

        calendar.apply {
            set(Calendar.HOUR_OF_DAY, getHourFromAlarmTime())
            set(Calendar.MINUTE, getMinuteFromAlarmTime())
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        Logger.i(TAG, "calculateFirstAlertTime 1 ${getTimeString(calendar.timeInMillis)}")

        if (calendar.timeInMillis < currentTime) {
            calendar.add(Calendar.DAY_OF_YEAR, 1)
        }

        Logger.i(TAG, "calculateFirstAlertTime 2 ${getTimeString(calendar.timeInMillis)}")

        if (isWeeklyAlarm()) {
            calendar.add(Calendar.DAY_OF_YEAR, getNextAlertDayOffset(calendar))
            mAlertTime = calendar.timeInMillis

            // Without a context the holiday check cannot run, so the weekly alert stays on the
            // first repeat day found.
            if (context == null) {
                Logger.i(TAG, "context == null")
                Logger.i(TAG, "calculateFirstAlertTime 3 ${getTimeString(calendar.timeInMillis)}")
                return
            }

            // Move on to the next repeat day while the alert falls on a holiday
            while (AlarmUtils.checkHolidayAlarmAlert(context, this)) {
                // Each pass steps one day past the current candidate and then jumps to the next
                // repeat day, so successive repeat days are tried until checkHolidayAlarmAlert
                // returns false. mAlertTime is set before each check because the check is given
                // this item.
                calendar.apply {
                    val todayDayOfYear = get(Calendar.DAY_OF_YEAR)
                    set(Calendar.DAY_OF_YEAR, todayDayOfYear + 1)
                    add(Calendar.DAY_OF_YEAR, getNextAlertDayOffset(this))
                }
                mAlertTime = calendar.timeInMillis
            }
        }

        Logger.i(TAG, "calculateFirstAlertTime 4 ${getTimeString(calendar.timeInMillis)}")
        // Reached by non-weekly alarms and by weekly alarms that have a context, so both paths
        // store the final time here.
        mAlertTime = calendar.timeInMillis
    }

    /**
     * DAY_OF_WEEK runs 1..7, and the day wraps past 7. Example: calendar on day 6, and only
     * REPEAT_DAYS[1] shares a bit with mRepeatType. Then i=0 gives day 6, i=1 gives 7, i=2 gives 1
     * and i=3 gives 2, a match, so the offset is 3. The result is 0 if no day matches.
     */
    fun getNextAlertDayOffset(calendar: Calendar): Int {
        var offset = 0
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        for (i in 0..6) {
            val dayOff = dayOfWeek + i
            val day = if (dayOff > 7) dayOff - 7 else dayOff

            if (Alarm.REPEAT_DAYS[day - 1] and mRepeatType > 0) {
                offset = i
                break
            }
        }
        Logger.i(TAG, "getNextAlertDayOffset mRepeatType = $mRepeatType offset = $offset")

        return offset
    }

    /**
     * Acts only in states 1 and 2. The first three calls push the alert five minutes past the
     * previous alert time, so 07:00 becomes 07:15 after three calls; the fourth call dismisses
     * instead.
     */
    fun updateAlarmAsSnooze(context: Context) {
        // 1: original alarm, 2: snoozed alarm
        if (mActivate == 1 || mActivate == 2) {
            mSnoozeDoneCount++
            if (mSnoozeDoneCount > 3) {
                updateAlarmAsDismiss(context)
            } else {
                mActivate = 2
                // snooze for five minutes
                mAlertTime += 300000
            }
        }
        Logger.i(TAG, "calculateNextAlertTime mAlertTime = ${getTimeString(mAlertTime)} mActivate = $mActivate")
    }

    /**
     * A weekly alarm is recomputed from the current time. An alert that has just rung is already
     * in the past, so it rolls to a later repeat day; any other repeat type is switched off.
     */
    fun updateAlarmAsDismiss(context: Context) {
        if (isOneTimeAlarm) {
            setInactive()
        } else if (isWeeklyAlarm()) {
            setActive(context)
        } else {
            setInactive()
            Logger.e(TAG, "handleMaxSnoozeReached error mRepeatType = ${Integer.toHexString(mRepeatType)}")
        }
    }

    fun setInactive() {
        mActivate = 0
        mSnoozeDoneCount = 0
        mAlertTime = -1
    }

    fun setActive(context: Context?) {
        mActivate = 1
        mSnoozeDoneCount = 0
        calculateFirstAlertTime(context)
    }

    fun setCreateTime() {
        mCreateTime = Calendar.getInstance().timeInMillis
    }

    fun isFirstAlarm(): Boolean {
        return mActivate == 1
    }

    /**
     * Replaces the whole value, so any other bits in mRepeatType are cleared, unlike
     * setWeeklyAlarm.
     */
    fun setOneTimeAlarm() {
        mRepeatType = 1
    }

    /**
     * Clears only the low four bits and then sets 5, so higher bits are kept; for example, 0x101
     * becomes 0x105.
     */
    fun setWeeklyAlarm() {
        mRepeatType = mRepeatType and 0xf.inv()
        mRepeatType = mRepeatType or 5
    }

    fun isWeeklyAlarm(): Boolean {
        return (mRepeatType and 0xf) == 5
    }

    /**
     * Flips the bit with XOR only when the current state differs, so calling it twice with the
     * same value leaves the mask unchanged; the three setters below work the same way.
     */
    fun setSoundOn(state: Boolean) {
        if (isSoundOn != state) {
            mFeatureMask = mFeatureMask xor 1
        }
    }

    fun setVibrationOn(state: Boolean) {
        if (isVibrationOn != state) {
            mFeatureMask = mFeatureMask xor 2
        }
    }

    fun setHoliday(state: Boolean) {
        if (isHoliday() != state) {
            mFeatureMask = mFeatureMask xor 4
        }
    }

    fun setSubstituteHoliday(state: Boolean) {
        if (isSubstituteHoliday() != state) {
            mFeatureMask = mFeatureMask xor 8
        }
    }

    override val isSoundOn: Boolean
        get() = (mFeatureMask and 1) == 1

    override val isVibrationOn: Boolean
        get() = (mFeatureMask and 2) == 2

    fun isHoliday(): Boolean {
        return (mFeatureMask and 4) == 4
    }

    fun isSubstituteHoliday(): Boolean {
        return (mFeatureMask and 8) == 8
    }

    /**
     * Used only for log text; a new formatter is built on each call in the default locale.
     */
    fun getTimeString(timeMillis: Long): String {
        return SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.getDefault()).format(timeMillis)
    }

    override fun toString(): String {
        return "AlarmItem(mId=$mId, mCreateTime=$mCreateTime, mActivate=$mActivate, " +
                "mAlarmTime=$mAlarmTime, mAlertTime=${getTimeString(mAlertTime)}, " +
                "mRepeatType=${Integer.toHexString(mRepeatType)}, mSoundUri='$mSoundUri', " +
                "mVibrationPattern=$mVibrationPattern, mSnoozeDoneCount=$mSnoozeDoneCount, " +
                "mAlarmName='$mAlarmName', mFeatureMask=${Integer.toBinaryString(mFeatureMask)} " +
                "mAlarmSoundTone=$mAlarmSoundTone)"
    }

    /**
     * super.clone gives a shallow copy; the fields are primitives and immutable Strings.
     */
    public override fun clone(): Any {
        return super.clone()
    }
}
