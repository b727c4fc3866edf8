/*
 * Checks AlarmUtils.checkHolidayAlarmAlert, which decides whether a firing alarm is skipped on a
 * holiday, against Korean, Japanese and Chinese dates. Each test turns on country features as CSC
 * feature flags, then asks about an every-day 07:00 alarm on a given date. Chinese holidays come
 * from data loaded through ChinaHolidayManager rather than from built-in dates.
 */
package com.samsung.android.watch.alarm.util

import com.samsung.android.feature.SemCscFeature
import com.samsung.android.watch.alarm.TestHost
import com.samsung.android.watch.alarm.model.Alarm
import com.samsung.android.watch.alarm.model.AlarmItem
import com.samsung.android.watch.alarm.model.ChinaHolidayManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class HolidaySkipTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestHost.reset()

    /**
     * Sets each named CscFeature_Clock_ flag to "true" for the test.
     */
    private fun country(vararg features: String) = features.forEach {
        SemCscFeature.getInstance().set("CscFeature_Clock_$it", "true")
    }

    /** An every-day alarm at 07:00 on the date, with the holiday option (and the substitute one). */
    private fun skips(date: String, substitute: Boolean = false, active: Int = 1, repeat: Int = 5) =
        AlarmUtils.checkHolidayAlarmAlert(app, AlarmItem().apply {
            // The mask 12 keeps the 4 bit and adds the 8 bit.
            mActivate = active; mAlarmTime = 700; mFeatureMask = if (substitute) 12 else 4
            mRepeatType = Alarm.REPEAT_DAYS.reduce(Int::or) or repeat
            // The alert is 07:00 local time on the date, as the alarm would ring that day.
            mAlertTime = LocalDate.parse(date).atTime(7, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        })

    /**
     * Epoch day 0, 1970-01-01, is Julian day number 2440588. So 2025-10-01, epoch day 20362, gives
     * 2460950, the numbering the China data uses.
     */
    private fun julian(date: String) = LocalDate.parse(date).toEpochDay() + 2440588

    @Test
    fun koreanChuseokSkipsTheAlarm() {
        country("SupportAlarmOptionMenuForHoliday", "SupportAlarmSubstituteHolidayMenu")
        assertEquals(listOf(true, false), listOf(skips("2025-10-06"), skips("2025-10-13")))
    }

    @Test
    fun holidaySkipAppliesOnlyToWeeklyFirstRingsWithTheOption() {
        // With no country feature on, even this date is not skipped.
        assertEquals(false, skips("2025-10-06"))
        country("SupportAlarmOptionMenuForHoliday", "SupportAlarmSubstituteHolidayMenu")
        // The same date is not skipped with mActivate 2, or with a low repeat part of 1 in place
        // of 5.
        assertEquals(listOf(false, false), listOf(skips("2025-10-06", active = 2), skips("2025-10-06", repeat = 1)))
    }

    @Test
    fun koreanSubstituteHolidaySkipsOnlyWhenChosen() {
        country("SupportAlarmOptionMenuForHoliday", "SupportAlarmSubstituteHolidayMenu")
        // 2025-10-08 is skipped only when the substitute bit is set in the mask.
        assertEquals(listOf(false, true), listOf(skips("2025-10-08"), skips("2025-10-08", substitute = true)))
    }

    @Test
    fun japaneseHolidaysAndSubstituteHolidaysSkip() {
        country("SupportAlarmOptionMenuForHoliday")
        assertEquals(listOf(true, true, false), listOf(skips("2025-11-03"), skips("2025-11-24"), skips("2025-11-04")))
    }

    @Test
    fun chineseHolidaysSkipAndWeekendWorkingDaysRing() {
        country("SupportAlarmOptionMenuForWorkingDay")
        ChinaHolidayManager.updateChinaHoliday(app,
            """{"holiday":"[${julian("2025-10-01")}, ${julian("2025-10-02")}]","work":"[${julian("2025-09-28")}]"}""")
        // The listed holiday is skipped and the listed working day 2025-09-28, a Sunday, rings.
        // 2025-10-12, an unlisted Sunday, is skipped, while 2025-10-09, an unlisted Thursday,
        // rings.
        assertEquals(listOf(true, false, true, false),
            listOf(skips("2025-10-01"), skips("2025-09-28"), skips("2025-10-12"), skips("2025-10-09")))
    }
}
