/*
 * Maps a three-letter country code to a new HolidayChecker. KOR and CHN each get a
 * SolarLunarConverter built on that country's own table, and JPN gets none.
 */
package com.samsung.android.watch.alarm.holiday

import com.samsung.android.watch.alarm.holiday.lunarcalendar.SolarLunarConverter
import com.samsung.android.watch.alarm.holiday.lunarcalendar.SolarLunarTableKOR
import com.samsung.android.watch.alarm.holiday.lunarcalendar.SolarLunarTablesCHN

object HoliDayCheckerFactory {

    /**
     * Matching is exact and case-sensitive. Any other code returns null, so callers must handle a
     * missing checker.
     */
    fun getHolidayChecker(country: String): HolidayChecker? {
        if ("KOR" == country) {
            return KorHolidayChecker(SolarLunarConverter(SolarLunarTableKOR()))
        } else if ("JPN" == country) {
            return JpnHolidayChecker()
        } else if ("CHN" == country) {
            return ChnHolidayChecker(SolarLunarConverter(SolarLunarTablesCHN()))
        }
        return null
    }

}
