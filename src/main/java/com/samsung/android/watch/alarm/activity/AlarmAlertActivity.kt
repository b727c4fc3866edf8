package com.samsung.android.watch.alarm.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.samsung.android.watch.alarm.model.AlarmDataHandler
import com.samsung.android.watch.alarm.model.AlarmItem
import com.samsung.android.watch.alarm.util.AlertUtils
import com.samsung.android.watch.alarm.util.Logger

/**
 * Ringing screen of a watch alarm. The stored alarm was already advanced as a snooze when it
 * fired, so a time-out only closes the screen; dismiss and snooze rewrite it from the item as it
 * was when it fired.
 */
class AlarmAlertActivity : AlarmAlertActivityBase() {
    private val TAG = "AlarmAlertActivity"

    override fun getTAG(): String {
        return TAG
    }

    override fun acquireDim() {
        // The watch alarm rings for at most one minute.
        acquireDim(getTAG(), 60 * 1000)
    }

    override fun readAlarmItem() {
        mItem = AlarmItem().apply { readFromIntent(intent) }
    }

    override fun registerInternalReceiver() {
        mInternalReceiver = InternalReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.samsung.android.watch.alarm.ACTION_LOCAL_ALARM_FINISH_ALERT_ACTIVITY")
        intentFilter.addAction("com.samsung.android.watch.alarm.ACTION_LOCAL_ALARM_STOP")
        intentFilter.addAction("com.samsung.android.watch.alarm.ACTION_ALARM_COMMON_STOP_ALERT_AND_SERVICE")
        intentFilter.addAction("com.samsung.android.watch.alarm.ACTION_ALARM_BIXBY_STOP_ALERT_AND_SERVICE")
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mInternalReceiver, intentFilter)
    }

    @Synchronized
    override fun finishAlarm(snooze: Boolean) {
        // Only the first of the handles, keys and broadcasts updates the alarm.
        if (mAlarmStopped) return
        mAlarmStopped = true
        Logger.i(getTAG(), "finishAlarm : isSnooze : $snooze")
        AlarmDataHandler.updateAlarmAndEnableNext(applicationContext, mItem as AlarmItem, snooze)
        AlertUtils.sendStopAlarmService(this)
        finish()
    }

    inner class InternalReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger.i(getTAG(), "onReceive action : " + (intent?.action ?: "null"))
            if (intent == null) return
            when (intent.action) {
                "com.samsung.android.watch.alarm.ACTION_LOCAL_ALARM_FINISH_ALERT_ACTIVITY",
                "com.samsung.android.watch.alarm.ACTION_LOCAL_ALARM_STOP" -> finish()
                "com.samsung.android.watch.alarm.ACTION_ALARM_COMMON_STOP_ALERT_AND_SERVICE" ->
                    finishAlarm(false)
                "com.samsung.android.watch.alarm.ACTION_ALARM_BIXBY_STOP_ALERT_AND_SERVICE" -> {
                    // A missing extra is a dismiss; a snooze past the last one is a dismiss too.
                    val dismiss = intent.getBooleanExtra("nDismiss", true) || mItem.isDefaultStop
                    Logger.i(getTAG(), "receive bixby dismiss $dismiss")
                    finishAlarm(!dismiss)
                }
            }
        }
    }
}
