package com.samsung.android.watch.alarm.holiday.lunarcalendar

import android.icu.util.Calendar
import android.icu.util.TimeZone
import android.icu.util.ULocale

/**
 * The Korean lunar calendar (Dangi), whose new moons are reckoned at Korea's meridian.
 */
class SolarLunarTableKOR : SolarLunarTable {
    override fun newCalendar(): Calendar =
        Calendar.getInstance(TimeZone.GMT_ZONE, ULocale("ko_KR@calendar=dangi"))
}
