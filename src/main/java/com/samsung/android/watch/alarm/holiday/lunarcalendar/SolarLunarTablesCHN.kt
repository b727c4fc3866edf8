package com.samsung.android.watch.alarm.holiday.lunarcalendar

import android.icu.util.Calendar
import android.icu.util.ChineseCalendar
import android.icu.util.TimeZone
import android.icu.util.ULocale

/**
 * The Chinese lunar calendar, whose new moons are reckoned at China's meridian.
 */
class SolarLunarTablesCHN : SolarLunarTable {
    override fun newCalendar(): Calendar = ChineseCalendar(TimeZone.GMT_ZONE, ULocale.CHINA)
}
