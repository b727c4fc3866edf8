package com.samsung.android.watch.alarm.model

object AlarmConstants {
    // Day names in Alarm.REPEAT_DAYS order, Sunday first.
    val WEEKDAY = arrayOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")
}
