/*
 * Handles an explicit alarm-alert broadcast by holding a partial wake lock, rebuilding the alarm
 * from the intent and deciding whether it should ring. That decision comes from needToShowAlert
 * and is passed to AlarmDataHandler, whether it is true or false. Only when it is true is
 * AlarmService started in the foreground, and it is handed the raw alarm bytes from the intent.
 * Holiday alarms, and alerts that arrive outside the window after their alert time, are not shown.
 */
package com.samsung.android.watch.alarm.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler

import com.samsung.android.watch.alarm.model.AlarmDataHandler
import com.samsung.android.watch.alarm.model.AlarmItem
import com.samsung.android.watch.alarm.model.PowerController
import com.samsung.android.watch.alarm.util.AlarmUtils
import com.samsung.android.watch.alarm.util.Logger
import com.samsung.android.watch.alarm.viewmodel.AlarmService

class AlarmSecurityReceiver: BroadcastReceiver() {

    private val mHandler = Handler()
    val mPowerController = PowerController()

    override fun onReceive(context: Context?, intent: Intent?) {

        Logger.i("AlarmSecurityReceiver", "onReceive action : ${intent?.action ?: "null"}")

        // Acquire Wake-Lock
        mPowerController.acquirePartial(context,"AlarmSecurityReceiver", 1000)

        // The wake lock above is taken for every broadcast, before the action is checked. Only the
        // explicit alert action does further work, and a null intent matches nothing.
        when(intent?.action) {
            "com.samsung.android.watch.alarm.EXPLICIT_ALARM_ALERT" -> {
               handleExplicitAlert(context, intent)

            }
        }
    }

    fun handleExplicitAlert(context: Context? , intent: Intent?) {
        val alarm = AlarmItem()
        // The alarm is decoded from the intent's extras, and its mAlertTime drives the timing
        // check in needToShowAlert.
        alarm.readFromIntent(intent)

        Logger.i("AlarmSecurityReceiver", "handleExplicitAlert : $alarm")

        if (context != null) {
            val showAlert = needToShowAlert(context, alarm)
            Logger.i("AlarmSecurityReceiver", "needToShowAlert = $showAlert")

            // Called whether or not the alert is shown, with the decision passed along.
            AlarmDataHandler.updateAllAlarmAndEnableNext(context, alarm, showAlert)

            if (showAlert) {
                val alarmIntent = Intent(context, AlarmService::class.java).apply {
                    // The service receives the original serialized alarm bytes from the incoming
                    // intent, not the decoded AlarmItem.
                    putExtra("com.samsung.android.watch.alarm.ALARM_DATA", intent?.getByteArrayExtra("com.samsung.android.watch.alarm.ALARM_DATA"))
                }
                context.startForegroundService(alarmIntent)
                Logger.i("AlarmSecurityReceiver", "start AlarmService")
            }

        } else {
            Logger.e("AlarmSecurityReceiver", "handleExplicitAlert context == null")
        }
    }

    /**
     * The holiday check comes first and wins regardless of time. Otherwise, for an alert time T, a
     * now of T+30000 returns true, T+60000 returns false because the 50000 ms window has passed,
     * and T-1 returns false because the alert is early.
     */
    fun needToShowAlert(context: Context, alarm: AlarmItem): Boolean {
        if (AlarmUtils.checkHolidayAlarmAlert(context, alarm)) {
            Logger.i("AlarmSecurityReceiver", "holiday alarms")
            return false
        }

        val now = System.currentTimeMillis()

        // Only alert if the alarm time was reached within the last 50 seconds
        return now >= alarm.mAlertTime && (alarm.mAlertTime + 50000 >= now)
    }
}
