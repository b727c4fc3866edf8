package com.samsung.android.watch.alarm.holiday.lunarcalendar

import android.icu.util.Calendar
import java.time.LocalDate

/**
 * A country's lunisolar calendar, which SolarLunarConverter reads lunar dates from.
 */
interface SolarLunarTable {
    /** A new calendar of that country, in GMT. */
    fun newCalendar(): Calendar
}

/**
 * Converts solar dates to lunar ones and keeps the result of the last conversion in year (the
 * solar year in which that lunar year began), month (zero-based), day and isLeapMonth.
 */
class SolarLunarConverter(table: SolarLunarTable) {
    private val mCalendar = table.newCalendar()
    // Lunar extended year minus the solar year in which it began.
    private val mYearOffset: Int

    var year = 0
        private set
    var month = 0
        private set
    var day = 0
        private set
    var isLeapMonth = false
        private set

    init {
        // Any July lies in the lunar year that began in the same solar year.
        mCalendar.timeInMillis = toMillis(2000, 6, 1)
        mYearOffset = mCalendar.get(Calendar.EXTENDED_YEAR) - 2000
    }

    fun convertSolarToLunar(year: Int, month: Int, day: Int) {
        mCalendar.timeInMillis = toMillis(year, month, day)
        this.year = mCalendar.get(Calendar.EXTENDED_YEAR) - mYearOffset
        this.month = mCalendar.get(Calendar.MONTH)
        this.day = mCalendar.get(Calendar.DAY_OF_MONTH)
        isLeapMonth = mCalendar.get(Calendar.IS_LEAP_MONTH) == 1
    }

    /**
     * The number of days (29 or 30) of a lunar month, with year as convertSolarToLunar gives it.
     */
    fun getDayLengthOf(year: Int, month: Int, isLeapMonth: Boolean): Int {
        mCalendar.clear()
        mCalendar.set(Calendar.EXTENDED_YEAR, year + mYearOffset)
        mCalendar.set(Calendar.MONTH, month)
        mCalendar.set(Calendar.IS_LEAP_MONTH, if (isLeapMonth) 1 else 0)
        mCalendar.set(Calendar.DAY_OF_MONTH, 1)
        return mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    private fun toMillis(year: Int, month: Int, day: Int): Long {
        return LocalDate.of(year, month + 1, day).toEpochDay() * 24 * 60 * 60 * 1000
    }
}
