package com.samsung.android.watch.alarm.holiday

import java.time.DayOfWeek
import java.time.LocalDate
import java.util.Calendar

/**
 * Japan's national holidays under the rules in force since 2020. Solar only.
 */
class JpnHolidayChecker : HolidayChecker {

    /**
     * National holidays, and citizens' holidays: a day between two national holidays.
     */
    override fun isHoliday(calendar: Calendar): Boolean {
        val date = toDate(calendar)
        return isNationalHoliday(date)
                || (isNationalHoliday(date.minusDays(1)) && isNationalHoliday(date.plusDays(1)))
    }

    /**
     * A national holiday on a Sunday gives the next day that is no national holiday off.
     */
    override fun isSubstHoliday(calendar: Calendar): Boolean {
        val date = toDate(calendar)
        if (isNationalHoliday(date)) {
            return false
        }
        var previous = date.minusDays(1)
        while (isNationalHoliday(previous)) {
            if (previous.dayOfWeek == DayOfWeek.SUNDAY) {
                return true
            }
            previous = previous.minusDays(1)
        }
        return false
    }

    private fun toDate(calendar: Calendar): LocalDate = LocalDate.of(
        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)
    )

    private fun isNationalHoliday(date: LocalDate): Boolean {
        val day = date.dayOfMonth
        // For a Monday, which Monday of the month it is (1 to 5); 0 on other days.
        val monday = if (date.dayOfWeek == DayOfWeek.MONDAY) (day - 1) / 7 + 1 else 0
        return when (date.monthValue) {
            1 -> day == 1 || monday == 2
            2 -> day == 11 || day == 23
            3 -> day == equinoxDay(date.year, 20.8431)
            4 -> day == 29
            5 -> day in 3..5
            7 -> monday == 3
            8 -> day == 11
            9 -> monday == 3 || day == equinoxDay(date.year, 23.2488)
            10 -> monday == 2
            11 -> day == 3 || day == 23
            else -> false
        }
    }

    /**
     * Day of the vernal (base 20.8431) or autumnal (base 23.2488) equinox, by the standard
     * formula for 1980 to 2099.
     */
    private fun equinoxDay(year: Int, base: Double): Int {
        return (base + 0.242194 * (year - 1980) - (year - 1980) / 4).toInt()
    }
}
