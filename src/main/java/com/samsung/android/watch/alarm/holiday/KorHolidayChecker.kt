/*
 * Decides whether a Calendar date is a holiday by combining fixed solar dates, hard-coded date
 * lists and lunar dates taken from the SolarLunarConverter passed in. isHoliday converts the date
 * through that converter, whose fields then hold the lunar result. It checks the solar rules
 * against the original date and the lunar rules against the converted one. Substitute days sit in
 * their own list, which isSubstHoliday reads and isHoliday does not, so a caller needs both calls
 * to cover them.
 */
package com.samsung.android.watch.alarm.holiday

import com.samsung.android.watch.alarm.holiday.lunarcalendar.SolarLunarConverter

import java.util.ArrayList
import java.util.Calendar

class KorHolidayChecker(solarLunarConverter: SolarLunarConverter) : HolidayChecker {
    /**
     * Election, substitute and temporary dates are filled by the init methods at construction;
     * each holds year, zero-based month and day.
     */
    lateinit var mElectionDays: MutableList<KorHoliday>
    lateinit var mSubstHolidays: MutableList<KorHoliday>
    lateinit var mTemporaryHolidays: MutableList<KorHoliday>
    val mSolarLunarConverter: SolarLunarConverter = solarLunarConverter

    /**
     * Plain value holder with no hashCode or Any.equals override, so two instances with the same
     * date are distinct to List.contains.
     */
    class KorHoliday(val year: Int, val month: Int, val day: Int) {

        /**
         * Overloads rather than overrides equals, which is why the lookups below loop and call it
         * directly instead of using contains.
         */
        fun equals(date: KorHoliday): Boolean {
            return year == date.year && month == date.month && day == date.day
        }
    }

    /**
     * Fills all three lists so the lateinit fields are set before any check runs.
     */
    init {
        initElectionDays()
        initSubstHolidays()
        initTemporaryHolidays()
    }

    // Months are zero-based, as in Calendar.
    fun initElectionDays() {
        mElectionDays = ArrayList()
        mElectionDays.add(KorHoliday(2017, 4, 9))
        mElectionDays.add(KorHoliday(2018, 5, 13))
        mElectionDays.add(KorHoliday(2020, 3, 15))
        mElectionDays.add(KorHoliday(2022, 2, 9))
        mElectionDays.add(KorHoliday(2022, 5, 1))
        mElectionDays.add(KorHoliday(2024, 3, 10))
    }

    // Months are zero-based, as in Calendar.
    fun initSubstHolidays() {
        mSubstHolidays = ArrayList()

        mSubstHolidays.add(KorHoliday(2025, 2, 3))
        mSubstHolidays.add(KorHoliday(2026, 2, 2))
        mSubstHolidays.add(KorHoliday(2031, 2, 3))
        mSubstHolidays.add(KorHoliday(2036, 2, 3))

        mSubstHolidays.add(KorHoliday(2018, 4, 7))
        mSubstHolidays.add(KorHoliday(2019, 4, 6))
        mSubstHolidays.add(KorHoliday(2024, 4, 6))
        mSubstHolidays.add(KorHoliday(2025, 4, 6))
        mSubstHolidays.add(KorHoliday(2029, 4, 7))
        mSubstHolidays.add(KorHoliday(2030, 4, 6))
        mSubstHolidays.add(KorHoliday(2035, 4, 7))

        mSubstHolidays.add(KorHoliday(2021, 7, 16))
        mSubstHolidays.add(KorHoliday(2026, 7, 17))
        mSubstHolidays.add(KorHoliday(2027, 7, 16))
        mSubstHolidays.add(KorHoliday(2032, 7, 16))

        mSubstHolidays.add(KorHoliday(2021, 9, 4))
        mSubstHolidays.add(KorHoliday(2026, 9, 5))
        mSubstHolidays.add(KorHoliday(2027, 9, 4))
        mSubstHolidays.add(KorHoliday(2032, 9, 4))

        mSubstHolidays.add(KorHoliday(2021, 9, 11))
        mSubstHolidays.add(KorHoliday(2022, 9, 10))
        mSubstHolidays.add(KorHoliday(2027, 9, 11))
        mSubstHolidays.add(KorHoliday(2032, 9, 11))
        mSubstHolidays.add(KorHoliday(2033, 9, 10))

        mSubstHolidays.add(KorHoliday(2016, 1, 10))
        mSubstHolidays.add(KorHoliday(2017, 0, 30))
        mSubstHolidays.add(KorHoliday(2020, 0, 27))
        mSubstHolidays.add(KorHoliday(2023, 0, 24))
        mSubstHolidays.add(KorHoliday(2024, 1, 12))
        mSubstHolidays.add(KorHoliday(2027, 1, 9))
        mSubstHolidays.add(KorHoliday(2030, 1, 5))
        mSubstHolidays.add(KorHoliday(2033, 1, 2))
        mSubstHolidays.add(KorHoliday(2034, 1, 21))
        mSubstHolidays.add(KorHoliday(2036, 0, 30))

        mSubstHolidays.add(KorHoliday(2014, 8, 10))
        mSubstHolidays.add(KorHoliday(2015, 8, 29))
        mSubstHolidays.add(KorHoliday(2017, 9, 6))
        mSubstHolidays.add(KorHoliday(2018, 8, 26))
        mSubstHolidays.add(KorHoliday(2022, 8, 12))
        mSubstHolidays.add(KorHoliday(2025, 9, 8))
        mSubstHolidays.add(KorHoliday(2029, 8, 24))
        mSubstHolidays.add(KorHoliday(2032, 8, 21))
        mSubstHolidays.add(KorHoliday(2035, 8, 18))
        mSubstHolidays.add(KorHoliday(2036, 9, 6))

        mSubstHolidays.add(KorHoliday(2017, 9, 2))
    }

    /**
     * Uses zero-based Calendar months like the other lists, so (2020, 7, 17) means 17 August 2020.
     */
    fun initTemporaryHolidays() {
        mTemporaryHolidays = ArrayList()
        mTemporaryHolidays.add(KorHoliday(2020, 7, 17))
    }

    /**
     * The converter keeps its result in its own fields, so locking keeps one call's conversion
     * from being overwritten by another before it is read.
     */
    @Synchronized
    override fun isHoliday(calendar: Calendar): Boolean {

        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // Must run before the lunar check, which reads year, month, day and isLeapMonth back from
        // the converter; the result value of this call is ignored.
        mSolarLunarConverter.convertSolarToLunar(year, month, day)

        /* If it meets one of them, then it's a holiday. */
        return isSolarHoliday(year, month, day)
                || isLunarHoliday(mSolarLunarConverter.year,
            mSolarLunarConverter.month,
            mSolarLunarConverter.day,
            mSolarLunarConverter.isLeapMonth)
    }

    /**
     * All arguments are Calendar values with zero-based months; the first matching rule wins.
     */
    fun isSolarHoliday(year: Int, month: Int, day: Int): Boolean {
        /* Fixed-date national holidays, election days and temporary holidays */
        return (isSolarNewYear(month, day)
                || isIndependenceMovementDay(year, month, day)
                || isChildrenDay(year, month, day)
                || isMemorialDay(year, month, day)
                || isNationalLiberationDay(year, month, day)
                || isNationalFoundationDay(year, month, day)
                || isHangulProclamationDay(year, month, day)
                || isChristmas(month, day)
                || isElectionDay(year, month, day)
                || isTemporaryHoliday(year, month, day))
    }

    /**
     * Linear scan comparing field by field; for example (2024, 3, 10), which Calendar reads as 10
     * April 2024, matches the last entry.
     */
    fun isElectionDay(year: Int, month: Int, day: Int): Boolean {
        for (holiday in mElectionDays) {
            if (holiday.equals(KorHoliday(year, month, day))) {
                return true
            }
        }

        return false
    }

    fun isTemporaryHoliday(year: Int, month: Int, day: Int): Boolean {
        for (holiday in mTemporaryHolidays) {
            if (holiday.equals(KorHoliday(year, month, day))) {
                return true
            }
        }

        return false
    }

    /**
     * Arguments come from the converter, and the months are compared against Calendar constants,
     * so they use the same zero-based numbering.
     */
    fun isLunarHoliday(year: Int, month: Int, day: Int, isLeapMonth: Boolean): Boolean {
        return (isLunarNewYear(year, month, day, isLeapMonth)
                || isChuSokHoliday(month, day, isLeapMonth)
                || isBuddhaHoliday(month, day, isLeapMonth))
    }

    fun isLunarNewYear(year: Int, month: Int, day: Int, isLeapMonth: Boolean): Boolean {
        // Looked up for every month, though it is only used when the month is DECEMBER; the length
        // is that of the given lunar month in the given lunar year.
        val maxDay = mSolarLunarConverter.getDayLengthOf(year, month, isLeapMonth)
        // The last day of month 11 counts, so with maxDay 29, day 29 matches and a 29-day month
        // never reaches day 30; days 1 and 2 of month 0 also match.
        return (month == Calendar.JANUARY && (day == 1 || day == 2))
                || (month == Calendar.DECEMBER && day == maxDay)
    }

    /**
     * Not synchronized and never touches the converter, so it reads only the substitute list; for
     * example (2025, 2, 3) returns true.
     */
    override fun isSubstHoliday(calendar: Calendar): Boolean {
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        for (holiday in mSubstHolidays) {
            if (holiday.equals(KorHoliday(year, month, day))) {
                return true
            }
        }

        return false
    }

    fun isBuddhaHoliday(month: Int, day: Int, isLeapMonth: Boolean): Boolean {
        // A leap month that carries the same number does not count.
        return !isLeapMonth && month == 3 && day == 8
    }

    fun isChildrenDay(year: Int, month: Int, day: Int): Boolean {
        return year >= 1946 && month == Calendar.MAY && day == 5
    }

    fun isChristmas(month: Int, day: Int): Boolean {
        return month == Calendar.DECEMBER && day == 25
    }

    fun isChuSokHoliday(month: Int, day: Int, isLeapMonth: Boolean): Boolean {
        // Three consecutive days, 14 to 16, of month 7, excluding its leap month.
        return (!isLeapMonth && month == 7 && (day == 14 || day == 15 || day == 16))
    }

    fun isHangulProclamationDay(year: Int, month: Int, day: Int): Boolean {
        // Counts only from 2013 onward, so 9 October 2012 returns false.
        return month == Calendar.OCTOBER && day == 9 && year >= 2013
    }

    fun isIndependenceMovementDay(year: Int, month: Int, day: Int): Boolean {
        return year >= 1950 && month == Calendar.MARCH && day == 1
    }

    fun isMemorialDay(year: Int, month: Int, day: Int): Boolean {
        return year >= 1982 && month == Calendar.JUNE && day == 6
    }

    fun isNationalFoundationDay(year: Int, month: Int, day: Int): Boolean {
        return year >= 1949 && month == Calendar.OCTOBER && day == 3
    }

    fun isNationalLiberationDay(year: Int, month: Int, day: Int): Boolean {
        return year >= 1950 && month == Calendar.AUGUST && day == 15
    }

    /**
     * No year bound, unlike the other fixed-date checks except isChristmas.
     */
    fun isSolarNewYear(month: Int, day: Int): Boolean {
        return month == Calendar.JANUARY && day == 1
    }
}
