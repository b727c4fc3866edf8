package com.samsung.android.watch.alarm.activity

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.model.CAlarmItemModel
import com.samsung.android.watch.alarm.util.StateUtils

/**
 * Tells that the wake-up alarm in ALARM_DATA can be edited here only after the phone's Clock app
 * is updated.
 */
class UnsupportedWakeupActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val item = CAlarmItemModel().apply { readFromIntent(intent) }
        // The time as the list row shows it: with its AM/PM text, on the locale's side, in 12-hour time.
        val time = item.getAlarmTimetext(this)
        val shownTime = when {
            StateUtils.is24HourFormat(this) -> time
            StateUtils.isLeftAmPm() -> "${item.alarmAmPmText} $time"
            else -> "$time ${item.alarmAmPmText}"
        }
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            text = getString(R.string.unsupported_wakeup_message, shownTime)
        })
    }
}
