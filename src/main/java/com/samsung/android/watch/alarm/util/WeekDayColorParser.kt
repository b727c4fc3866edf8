/*
 * Turns the weekday colour string from Feature into seven booleans that mark which days are red.
 */
package com.samsung.android.watch.alarm.util

import android.text.TextUtils
import com.samsung.android.watch.alarm.feature.Feature

object WeekDayColorParser {
    fun getRedColorDays(): List<Boolean> {
        var weekDayColor = Feature.getWeekDayColor()
        // A string that is empty or not exactly seven characters falls back to the default.
        if (TextUtils.isEmpty(weekDayColor) || weekDayColor.length != 7) {
            weekDayColor = "XXXXXXR"   // only the last day is red
        }

        val isRed = mutableListOf(false, false, false, false, false, false, false)

        for (i in weekDayColor.indices) {
            if (weekDayColor[i] == 'R') {
                // The index shifts by one, so the string's last character maps to entry 0; for
                // example, "XXXXXXR" marks only entry 0.
                isRed[(i+1)%7] = true
            }
        }
        return isRed
    }
}
