/*
 * Persists the holiday set, the working-day set and the Julian day of the last save in a private
 * SharedPreferences file in device-protected storage, so the data can be read before the user
 * unlocks the device. getInstance creates one instance and reuses it. saveChinaHoliday writes both
 * sets and then records today.
 */
package com.samsung.android.watch.alarm.model

import android.content.Context
import android.content.SharedPreferences

import com.samsung.android.watch.alarm.util.Logger

import java.util.Calendar
import java.util.HashSet

class ChinaHolidayPreference private constructor(context: Context) {
    private val TAG = "ChinaHolidayPreference"
    private val PREFERENCE_NAME = "chinaholiday"
    private val PREFERENCE_HOLIDAY = "holiday"
    private val PREFERENCE_WORKING_DAY = "workingDay"
    private val PREFERENCE_LAST_UPDATE_TIME = "lastUpdateTime"
    var preferences: SharedPreferences
    fun saveChinaHoliday(workingdaySet: HashSet<String>, holidaySet: HashSet<String>) {
        val editPreferences = preferences.edit()
        Logger.i(
            TAG,
            "holiday size: " + holidaySet.size + ",  working day size: " + workingdaySet.size
        )
        editPreferences.putStringSet(PREFERENCE_WORKING_DAY, workingdaySet)
            .putStringSet(PREFERENCE_HOLIDAY, holidaySet).apply()
        // The stamp is written with commit, which writes synchronously. The sets above use apply,
        // which updates memory at once and writes to disk later.
        setLastUpdateTime(ChinaHolidayManager.getJulianDay(Calendar.getInstance()))
    }

    fun readChinaHoliday(): MutableSet<String>? {
        return preferences.getStringSet(PREFERENCE_HOLIDAY, null)
    }

    fun readChinaWorkingDay(): MutableSet<String>? {
        return preferences.getStringSet(PREFERENCE_WORKING_DAY, null)
    }

    fun getLastUpdateTime(): Int {
        // Returns 0 when nothing has been saved.
        return preferences.getInt(PREFERENCE_LAST_UPDATE_TIME, 0)
    }

    fun setLastUpdateTime(julianDay: Int) {
        Logger.i(
            TAG,
            "set last update julianDay = $julianDay"
        )
        preferences.edit().putInt(PREFERENCE_LAST_UPDATE_TIME, julianDay).commit()
    }

    companion object {
        const val FESTIVAL_TYPE_UNKNOWN = -1
        const val FESTIVAL_TYPE_HOLIDAY = 1
        const val FESTIVAL_TYPE_WORKING = 2
        private var mInstance: ChinaHolidayPreference? = null
        fun getInstance(context: Context): ChinaHolidayPreference {
            // The first caller's context builds the instance, and later contexts are ignored.
            if (mInstance == null) {
                mInstance = ChinaHolidayPreference(context)
            }
            return mInstance!!
        }
    }

    /**
     * Kotlin runs initializers in declaration order, so PREFERENCE_NAME, a plain val declared
     * above, is already set when this block runs.
     */
    init {
        preferences = context.createDeviceProtectedStorageContext()
            .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
    }
}
