/*
 * Decides whether a Gregorian date is a holiday under the CHN rules. It combines fixed solar
 * dates, a per-year table of April days, and lunar dates from the injected converter. isHoliday
 * converts the date first and then reads the converter's month, day and leap flag, so the
 * conversion must come before those reads. Substitute holidays always report false here.
 */
package com.samsung.android.watch.alarm.holiday

import com.samsung.android.watch.alarm.holiday.lunarcalendar.SolarLunarConverter
import java.util.Calendar

class ChnHolidayChecker(val mSolarLunarConverter: SolarLunarConverter) : HolidayChecker {
    override fun isHoliday(calendar: Calendar): Boolean {
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so in the checks below 0 is January, 3 is April, 4 is May
        // and 9 is October.
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // The converter keeps its result in its month, day and isLeapMonth properties instead of
        // returning it, and the next statement reads them.
        mSolarLunarConverter.convertSolarToLunar(year, month, day)

        return isLunarHoliday(
            mSolarLunarConverter.month,
            mSolarLunarConverter.day,
            mSolarLunarConverter.isLeapMonth
        ) || isSolarHoliday(year, month, day)
    }

    fun isSolarHoliday(year: Int, month: Int, day: Int): Boolean {
        // October 1 counts only for years after 1948. For 1948 and earlier that clause is false.
        return (month == 0 && day == 1)
                || (month == 4 && day == 1)
                || ((year > 1948) && (month == 9) && (day == 1))
                || isTombSweepingDay(year, month, day)
    }

    fun isTombSweepingDay(year: Int, month: Int, day: Int): Boolean {
        // Day of April, indexed by decade and year within the decade counted from 1901
        val tombSweepingDay = arrayOf(
            intArrayOf(5, 6, 6, 5, 5, 6, 6, 5, 5, 6),
            intArrayOf(6, 5, 5, 5, 6, 5, 5, 5, 6, 5),
            intArrayOf(5, 5, 6, 5, 5, 5, 6, 5, 5, 5),
            intArrayOf(6, 5, 5, 5, 6, 5, 5, 5, 6, 5),
            intArrayOf(5, 5, 6, 5, 5, 5, 5, 5, 5, 5),
            intArrayOf(5, 5, 5, 5, 5, 5, 5, 5, 5, 5),
            intArrayOf(5, 5, 5, 5, 5, 5, 5, 5, 5, 5),
            intArrayOf(5, 5, 5, 5, 5, 4, 5, 5, 5, 4),
            intArrayOf(5, 5, 5, 4, 5, 5, 5, 4, 5, 5),
            intArrayOf(5, 4, 5, 5, 5, 4, 5, 5, 5, 4),
            intArrayOf(5, 5, 5, 4, 5, 5, 5, 4, 4, 5),
            intArrayOf(5, 4, 4, 5, 5, 4, 4, 5, 5, 4),
            intArrayOf(4, 5, 5, 4, 4, 5, 5, 4, 4, 5),
            intArrayOf(5, 4, 4, 5, 5, 4, 4, 5, 5, 4),
            intArrayOf(4, 4, 5, 5, 4, 4, 5, 5, 4, 4),
            intArrayOf(5, 5, 4, 4, 5, 5, 4, 4, 5, 5),
            intArrayOf(4, 4, 5, 5, 4, 4, 5, 5, 4, 4),
            intArrayOf(5, 5, 4, 4, 4, 5, 4, 4, 4, 5),
            intArrayOf(4, 4, 4, 5, 4, 4, 4, 5, 4, 4),
            intArrayOf(4, 5, 4, 4, 4, 5, 4, 4, 4, 5)
        )

        var isTombSweeping = false
        if (month == 3) {
            // Rows are decades counted from 1901 and columns are years within the decade. For
            // example, 2024 gives 123, so row 12 and column 3. The 20 rows reach 2100, and years
            // outside 1901 to 2100 index outside the table.
            val row: Int = (year - 1901) / 10
            val col: Int = (year - 1901) % 10

            // True only when the day equals the table entry for that year.
            isTombSweeping = (day == tombSweepingDay[row][col])
        }

        return isTombSweeping
    }

    fun isLunarHoliday(month: Int, day: Int, isLeapMonth: Boolean): Boolean {
        // A leap month never matches, even when its month and day equal one of the listed dates.
        return (!isLeapMonth)
                && ((month == 0 && day == 1)
                || (month == 4 && day == 5)
                || (month == 7 && day == 15))
    }

    override fun isSubstHoliday(calendar: Calendar): Boolean {
        return false
    }
}
