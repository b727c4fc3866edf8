/*
 * Holds one alarm's settings as mutable fields and converts them between JSON, a Parcel-marshalled
 * byte array and an Intent extra. toJSON and fromJson use the same keys, and getAsByteArray and
 * readFromIntent share one fixed field order that must stay in step. Several flags are read from
 * bits of mDailyBriefing rather than from their own fields. Turning an alarm on or off updates
 * mActivate and then passes the whole model to CAlarmDataHandler to store.
 */
package com.samsung.android.watch.alarm.model

import android.content.Context
import android.content.Intent
import android.os.Parcel
import com.samsung.android.watch.alarm.activity.CAlarmAlertActivity
import org.json.JSONException
import org.json.JSONObject

class CAlarmItemModel(
    var mAlarmId: Int = -1,
    override var mAlarmName: String = "",
    override var mAlarmTime: Int = -1,
    override var mActivate: Int = 0,
    var mSnoozeActive: Int = 0,
    override var mAlertTime: Long = -1,
    var mSnoozeDuration: Int = 0,
    var mSnoozeRepeat: Int = 0,
    var mSnoozeDoneCount: Int = 0,
    var mAlarmSoundType: Int = 0,
    var mDailyBriefing: Int = 0,
    override var mRepeatType: Int = 1,
    var mSortOrder: Int = 0,
    var mCurrentTime: Long = -1
) : AlarmItemBase(), Cloneable {

    override val alertActivityClass: Class<CAlarmAlertActivity>
        get() = CAlarmAlertActivity::class.java

    /**
     * Key names must match those read in fromJson, or a round trip will fail with a JSONException.
     */
    fun toJSON(): Any {
        return JSONObject().apply {
            put("id", mAlarmId)
            put("alarmName", mAlarmName)
            put("alarmTime", mAlarmTime)
            put("active", mActivate)
            put("snz", mSnoozeActive)
            put("alertTime", mAlertTime)
            put("snzDuration", mSnoozeDuration)
            put("snzRepeat", mSnoozeRepeat)
            put("snzCount", mSnoozeDoneCount)
            put("alarmSoundType", mAlarmSoundType)
            put("dailyBr", mDailyBriefing)
            put("rep", mRepeatType)
            put("order", mSortOrder)
            put("currentTime", mCurrentTime)
        }
    }

    /**
     * Writes fields in a fixed order; readFromIntent reads them back in the same order, so adding,
     * removing or reordering a field here needs the same change there. The Parcel is recycled
     * before the bytes are returned.
     */
    override fun getAsByteArray(): ByteArray {
        return Parcel.obtain().run {
            writeInt(mAlarmId)
            writeString(mAlarmName)
            writeInt(mAlarmTime)
            writeInt(mActivate)
            writeInt(mSnoozeActive)
            writeLong(mAlertTime)
            writeInt(mSnoozeDuration)
            writeInt(mSnoozeRepeat)
            writeInt(mSnoozeDoneCount)
            writeInt(mAlarmSoundType)
            writeInt(mDailyBriefing)
            writeInt(mRepeatType)
            writeInt(mSortOrder)
            writeLong(mCurrentTime)
            setDataPosition(0)
            val byteArray = marshall()
            recycle()
            byteArray
        }
    }

    override fun readFromIntent(intent: Intent?) {
        // A null intent or a missing extra leaves every field unchanged.
        intent?.getByteArrayExtra("com.samsung.android.watch.alarm.ALARM_DATA")?.let { byteArray ->
            Parcel.obtain().apply {
                unmarshall(byteArray, 0, byteArray.size)
                setDataPosition(0)
                mAlarmId = readInt()
                // A null string read back becomes an empty name, so mAlarmName is never null.
                mAlarmName = readString() ?: ""
                mAlarmTime = readInt()
                mActivate = readInt()
                mSnoozeActive = readInt()
                mAlertTime = readLong()
                mSnoozeDuration = readInt()
                mSnoozeRepeat = readInt()
                mSnoozeDoneCount = readInt()
                mAlarmSoundType = readInt()
                mDailyBriefing = readInt()
                mRepeatType = readInt()
                mSortOrder = readInt()
                mCurrentTime = readLong()
                recycle()
            }
        }
    }

    /**
     * Every field is a primitive or an immutable String, so the copy shares no mutable state with
     * this instance.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * True when any of the three values is 0, for example an active alarm with mSnoozeDoneCount 0.
     */
    override val isDefaultStop: Boolean
        get() = mActivate == 0 || mSnoozeActive == 0 || mSnoozeDoneCount == 0


    override val isSoundOn: Boolean
        get() = mDailyBriefing and 8192 != 8192

    override val isVibrationOn: Boolean
        get() = mAlarmSoundType == 2

    val isWakeUpAlarm: Boolean
        get() = mDailyBriefing and 262144 == 262144

    val isBedtimeAlarm: Boolean
        get() = mDailyBriefing and 131072 == 131072

    override val alarmId: Int get() {
        return mAlarmId
    }

    override fun updateAlarm(context: Context, turnOn: Boolean) {
        // Changes only the active flag, then hands the whole model to the data handler, so other
        // unsaved field edits are stored too.
        mActivate = if (turnOn) 1 else 0
        CAlarmDataHandler.updateAlarm(context, this)
    }

    val alarmTimeInMinutes: Int
        get() = getHourFromAlarmTime() * 60 + getMinuteFromAlarmTime()


    override fun toString(): String {
        return "CAlarmItemModel(mAlarmId=$mAlarmId, mAlarmName='$mAlarmName', mAlarmTime=$mAlarmTime, mEnable=$mActivate, mSnoozeActive=$mSnoozeActive, mAlertTime=$mAlertTime, mSnoozeDuration=$mSnoozeDuration, mSnoozeRepeat=$mSnoozeRepeat, mSnoozeDoneCount=$mSnoozeDoneCount, mAlarmSoundType=$mAlarmSoundType, mDailyBriefing=$mDailyBriefing, mRepeatType=${Integer.toHexString(mRepeatType)}, mSortOrder=$mSortOrder, mCurrentTime=$mCurrentTime)"
    }

    fun toStringEssential(): String {
        return "CAlarmItemModel(id=$mAlarmId, mAlarmTime=$mAlarmTime, mEnable=$mActivate, mAlertTime=$mAlertTime, mRepeatType=${Integer.toHexString(mRepeatType)}"
    }

    val isFirstAlarm: Boolean
        get() = mSnoozeDoneCount == 1 || mSnoozeActive == 0

    companion object {
        /**
         * Arguments are positional and follow the constructor's field order. A missing key or a
         * value that isn't a number where a number is expected throws JSONException.
         */
        @Throws(JSONException::class)
        fun fromJson(jsonString: String): CAlarmItemModel {
            return JSONObject(jsonString).let { jsonObject ->
                CAlarmItemModel(
                    jsonObject.getInt("id"),
                    jsonObject.getString("alarmName"),
                    jsonObject.getInt("alarmTime"),
                    jsonObject.getInt("active"),
                    jsonObject.getInt("snz"),
                    jsonObject.getLong("alertTime"),
                    jsonObject.getInt("snzDuration"),
                    jsonObject.getInt("snzRepeat"),
                    jsonObject.getInt("snzCount"),
                    jsonObject.getInt("alarmSoundType"),
                    jsonObject.getInt("dailyBr"),
                    jsonObject.getInt("rep"),
                    jsonObject.getInt("order"),
                    jsonObject.getLong("currentTime")
                )
            }
        }
    }
}
