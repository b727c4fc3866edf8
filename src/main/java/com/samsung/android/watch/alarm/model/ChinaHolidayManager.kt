/*
 * Stores and queries holiday and extra working-day numbers that arrive as JSON text.
 * updateChinaHoliday parses both lists and hands them to the ChinaHolidayPreference singleton,
 * which also stamps the save day. isWorkingDay, isHoliday and getFestivalType look a day up in
 * those stored sets. isDateToUpdate compares the stamp with today to decide whether
 * requestForChinaHoliday should ask the other devices again. Days are Julian day numbers from
 * getJulianDay, compared as decimal strings. The preference object is fetched lazily and cached in
 * mPreference.
 */
package com.samsung.android.watch.alarm.model

import android.content.Context
import android.text.format.Time

import com.google.android.gms.tasks.OnSuccessListener
import com.samsung.android.watch.alarm.sync.DataLayerUtil
import com.samsung.android.watch.alarm.util.Logger

import java.util.Calendar

import org.json.JSONObject

object ChinaHolidayManager {
    private const val TAG = "ChinaHolidayManager"
    private var mPreference: ChinaHolidayPreference? = null
    fun updateChinaHoliday(context: Context, data: String) {
        try {
            val jsonObject = JSONObject(data)
            // Each field is read as a bracketed list such as "[a, b]" and split on ", ". An empty
            // "[]" yields an empty set.
            val holidayArray = jsonObject.getString("holiday").drop(1).dropLast(1).split(", ").filter { it.isNotEmpty() }
            val workingDayArray = jsonObject.getString("work").drop(1).dropLast(1).split(", ").filter { it.isNotEmpty() }
            val holidayList = HashSet<String>()
            val workingdayList = HashSet<String>()
            for (element: String in holidayArray) {
                holidayList.add(element)
            }
            for (element: String in workingDayArray) {
                workingdayList.add(element)
            }
            // When both lists are empty nothing is written, so the old sets and the old update
            // stamp remain.
            if (holidayList.size <= 0 && workingdayList.size <= 0) {
                Logger.i(
                    TAG,
                    "Empty list: $jsonObject"
                )
                return
            }
            if (mPreference == null) {
                mPreference = ChinaHolidayPreference.getInstance(context)
            }
            mPreference?.saveChinaHoliday(workingdayList, holidayList)
            Logger.i(
                TAG,
                "UpdateChinaHolidayTask saveChinaHoliday"
            )
        } catch (e: Exception) {
            Logger.e(
                TAG,
                "Json error: $e"
            )
        }
    }

    fun requestForChinaHoliday(context: Context) {
        DataLayerUtil.sendMessageAllRequestChinaHoliday(context, "Update China Holiday",
                OnSuccessListener<Int> {
                    Logger.i(
                            TAG,
                            "sendMessageAllRequestChinaHoliday success"
                    )
                }
        )
    }

    fun isWorkingDay(context: Context, julianDate: Int): Boolean {
        if (mPreference == null) {
            mPreference = ChinaHolidayPreference.Companion.getInstance(context)
        }
        val workingDay = mPreference!!.readChinaWorkingDay()
        // A null set means nothing has been saved yet, so every day reports false.
        return if (workingDay != null) workingDay.contains(julianDate.toString()) else false
    }

    fun isHoliday(context: Context, julianDate: Int): Boolean {
        if (mPreference == null) {
            mPreference = ChinaHolidayPreference.Companion.getInstance(context)
        }
        val holiday = mPreference!!.readChinaHoliday()
        return if (holiday != null) holiday.contains(julianDate.toString()) else false
    }

    fun isDateToUpdate(context: Context): Boolean {
        var threshold: Int
        if (mPreference == null) {
            mPreference = ChinaHolidayPreference.Companion.getInstance(context)
        }
        val julianDayLastupdate = mPreference!!.getLastUpdateTime()
        val calendarNow = Calendar.getInstance()
        val julianDayNow = getJulianDay(calendarNow)
        // A stored stamp of 0, the default before any save, gives a very large diff and so forces
        // an update.
        val diff = julianDayNow - julianDayLastupdate
        Logger.i(
            TAG,
            "[idDateToUpdate] diff = $diff"
        )
        // Refreshes after 20 days, or after 2 in December, and abs also counts a stamp in the
        // future. For example, a stamp of 100 and today 125 give a diff of 25, which is over 20,
        // so the method returns true.
        threshold = if (Calendar.getInstance().get(Calendar.MONTH) != Calendar.DECEMBER) 20 else 2
        return Math.abs(diff) > threshold
    }

    fun getJulianDay(calendar: Calendar): Int {
        val time = Time()
        time.set(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR))
        // Time.set clears the time fields, so this converts local midnight of the given date into
        // a Julian day. normalize(true) ignores the daylight-saving flag.
        val millis = time.normalize(true)
        return Time.getJulianDay(millis, time.gmtoff)
    }

    fun getFestivalType(context: Context, julianDay: Int): Int {
        // Working day is checked first, so a day found in both sets counts as working.
        if (ChinaHolidayManager.isWorkingDay(context, julianDay)) {
            return ChinaHolidayPreference.Companion.FESTIVAL_TYPE_WORKING
        }
        if (ChinaHolidayManager.isHoliday(context, julianDay)) {
            return ChinaHolidayPreference.Companion.FESTIVAL_TYPE_HOLIDAY
        }
        return ChinaHolidayPreference.Companion.FESTIVAL_TYPE_UNKNOWN
    }
}
