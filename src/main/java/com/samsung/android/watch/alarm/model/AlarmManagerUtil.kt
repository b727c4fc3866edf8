/*
 * Keeps a single system alarm-clock registration for the next stored alarm. enableNextAlert first
 * cancels any earlier registration. It then asks AlarmDataHandler for the next alarm and sends
 * that item, serialized, in an explicit broadcast to AlarmSecurityReceiver. The broadcast is
 * registered with setAlarmClock. sPendingIntent and sNextAlarmAlertTime are process-wide companion
 * state, cleared on each cancel. Complications are asked to update whether or not an alarm was
 * found.
 */
package com.samsung.android.watch.alarm.model

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.samsung.android.watch.alarm.complications.AlarmComplicationUtils
import com.samsung.android.watch.alarm.receiver.AlarmSecurityReceiver
import com.samsung.android.watch.alarm.util.Logger
import java.util.Calendar

class AlarmManagerUtil {
    companion object {
        /**
         * Null after a cancel or in a fresh process; cancelPendingIntent then rebuilds a matching
         * intent.
         */
        private var sPendingIntent : PendingIntent? = null
        /**
         * -1 whenever nothing is scheduled.
         */
        var sNextAlarmAlertTime: Long = -1

        fun enableNextAlert(context : Context) {
            cancelPendingIntent(context)

            val nextAlarmId = AlarmDataHandler.getNextAlarmId(context)
            val alarmItem = AlarmDataHandler.getAlarm(context, nextAlarmId)
            Logger.i("AlarmManagerUtil", "enableNextAlert : $alarmItem")

            // With no next alarm nothing is registered, and the state stays cleared from the
            // cancel above.
            alarmItem?.let { item ->
                val calendar = Calendar.getInstance()
                sNextAlarmAlertTime = item.mAlertTime
                calendar.timeInMillis = sNextAlarmAlertTime

                val explicitIntent = Intent("com.samsung.android.watch.alarm.EXPLICIT_ALARM_ALERT").apply {
                    `package` = "com.samsung.android.watch.alarm"
                    putExtra("com.samsung.android.watch.alarm.ALARM_DATA", item.getAsByteArray())
                    addFlags(Intent.FLAG_RECEIVER_FOREGROUND or Intent.FLAG_RECEIVER_NO_ABORT)
                    component = ComponentName(context, AlarmSecurityReceiver::class.java)
                }
                // FLAG_CANCEL_CURRENT replaces any existing PendingIntent for request code 0 and
                // this intent, so extras from an older alarm are not kept.
                sPendingIntent = PendingIntent.getBroadcast(context, 0, explicitIntent, PendingIntent.FLAG_CANCEL_CURRENT)

                val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                am.setAlarmClock(AlarmManager.AlarmClockInfo(item.mAlertTime, sPendingIntent),
                                sPendingIntent)
            }
            AlarmComplicationUtils.sendUpdateToComplicationsIfRequired(context)
        }

        /**
         * Without a stored PendingIntent, the intent is rebuilt with the same action, package,
         * component and request code 0. PendingIntent matching ignores extras, so it finds the one
         * registered earlier.
         */
        fun cancelPendingIntent(context : Context) {
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            sPendingIntent?.let {
                am.cancel(it)
            } ?: run {
                val explicitIntent = Intent("com.samsung.android.watch.alarm.EXPLICIT_ALARM_ALERT").apply {
                    `package` = "com.samsung.android.watch.alarm"
                    component = ComponentName(context, AlarmSecurityReceiver::class.java)
                }
                sPendingIntent = PendingIntent.getBroadcast(context, 0, explicitIntent, PendingIntent.FLAG_UPDATE_CURRENT)

                sPendingIntent?.let {
                    am.cancel(it)
                } ?: Logger.e("AlarmManagerUtil", "cancelPendingIntent sPendingIntent == null")
            }
            // Cleared after cancelling so enableNextAlert always starts from an empty state.
            sPendingIntent = null
            sNextAlarmAlertTime = -1
        }
    }
}
