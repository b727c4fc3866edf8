/*
 * Rebuilds alarm state when a restore, boot, time-change or time-zone-change broadcast arrives.
 * Each of these actions runs handleBootCompleted. Boot also launches a coroutine on the IO
 * dispatcher to reload network status; that coroutine is started but not awaited. Any other action
 * is ignored.
 */
package com.samsung.android.watch.alarm.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.samsung.android.watch.alarm.model.AlarmDataHandler
import com.samsung.android.watch.alarm.model.AlarmManagerUtil
import com.samsung.android.watch.alarm.model.CAlarmProvider
import com.samsung.android.watch.alarm.util.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Alarm Receiver that refreshes all alarms and schedules the next alert
 * after boot, restore, time or time zone changes
 */

class AlarmReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Logger.i("AlarmReceiver", "onReceive action : ${intent.action}")

        when(intent.action) {
            "com.samsung.android.watch.alarm.SCLOUD_RESTORE_ALARM" -> {
                handleBootCompleted(context)
            }

            Intent.ACTION_BOOT_COMPLETED -> {
                handleBootCompleted(context)

                CoroutineScope(Dispatchers.IO).launch {
                    CAlarmProvider.reloadNetworkStatus()
                }
            }

            Intent.ACTION_TIMEZONE_CHANGED,Intent.ACTION_TIME_CHANGED -> {
                handleBootCompleted(context)
            }
        }
    }

    /**
     * Runs synchronously on the receiver's thread. All alarms are updated first, and only then is
     * the next alert enabled.
     */
    fun handleBootCompleted(context: Context) {
        AlarmDataHandler.updateAllAlarms(context)
        AlarmManagerUtil.enableNextAlert(context)
    }

}
