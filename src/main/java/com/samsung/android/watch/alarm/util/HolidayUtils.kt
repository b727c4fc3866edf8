package com.samsung.android.watch.alarm.util

import android.content.Context
import com.samsung.android.watch.alarm.feature.Feature
import com.samsung.android.watch.alarm.holiday.HoliDayCheckerFactory
import com.samsung.android.watch.alarm.model.ChinaHolidayManager
import java.util.Calendar

object HolidayUtils {
    private const val TAG = "HolidayUtils"

    /**
     * From the Chinese holiday data: 1 holiday, 2 working day, -1 neither.
     */
    fun getFestivalEffectDay(context: Context, alertTimeMillis: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = alertTimeMillis
        return ChinaHolidayManager.getFestivalType(context, ChinaHolidayManager.getJulianDay(calendar))
    }

    /**
     * Korean holidays when the substitute holiday feature is on, Japanese ones otherwise. Korean
     * substitute holidays count only when includeSubstituteHoliday is set; Japan has no such
     * option, and its substitute holidays always count.
     */
    fun isHolidayInKorJpn(alertTimeMillis: Long, includeSubstituteHoliday: Boolean): Boolean {
        val isKor = Feature.isSupportSubstituteHolidayAlarm()
        val checker = HoliDayCheckerFactory.getHolidayChecker(if (isKor) "KOR" else "JPN")!!
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = alertTimeMillis
        val isHoliday = checker.isHoliday(calendar)
                || ((includeSubstituteHoliday || !isKor) && checker.isSubstHoliday(calendar))
        Logger.i(TAG, "isHolidayInKorJpn kor=$isKor $isHoliday")
        return isHoliday
    }
}
