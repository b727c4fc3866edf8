/*
 * Alert screen that reads a CAlarmItemModel from its intent and ends the alarm through its own
 * finishAlarm or through local broadcasts. It overrides the hooks of AlarmAlertActivityBase for
 * tagging, dimming, item loading and receiver registration. finishAlarm is synchronized and
 * guarded by mAlarmStopped, so only the first call sends the stop message through DataLayerUtil,
 * stops the alarm service and finishes. The receiver maps four actions: two only close the screen,
 * one dismisses, and the Bixby action snoozes or dismisses according to its extra.
 */
package com.samsung.android.watch.alarm.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.tasks.OnSuccessListener
import com.samsung.android.watch.alarm.model.CAlarmItemModel
import com.samsung.android.watch.alarm.sync.DataLayerUtil
import com.samsung.android.watch.alarm.util.AlertUtils
import com.samsung.android.watch.alarm.util.Logger

class CAlarmAlertActivity : AlarmAlertActivityBase() {
    private val TAG = "CAlarmAlertActivity"

    override fun getTAG() : String{
        return TAG
    }

    override fun acquireDim() {
        // Passes 5 * 60 * 1000 = 300000 as the duration argument.
        acquireDim(getTAG(), 5 * 60 * 1000)
    }

    override fun readAlarmItem() {
        // The InternalReceiver later reads isDefaultStop from this item.
        mItem = CAlarmItemModel()
        mItem.readFromIntent(intent)
    }

    override fun registerInternalReceiver() {
        mInternalReceiver = InternalReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.samsung.android.watch.alarm.C_ACTION_LOCAL_ALARM_FINISH_ALERT_ACTIVITY")
        intentFilter.addAction("com.samsung.android.watch.alarm.C_ACTION_LOCAL_ALARM_STOP")
        intentFilter.addAction("com.samsung.android.watch.alarm.C_ACTION_ALARM_COMMON_STOP_ALERT_AND_SERVICE")
        intentFilter.addAction("com.samsung.android.watch.alarm.C_ACTION_ALARM_BIXBY_STOP_ALERT_AND_SERVICE")
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app's
        // process reach it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mInternalReceiver!!, intentFilter)
    }

    @Synchronized
    public override fun finishAlarm(isSnooze: Boolean) {
        // Receiver callbacks and screen actions can both arrive here, and every call after the
        // first returns at once.
        if (mAlarmStopped) return
        mAlarmStopped = true
        Logger.i(getTAG(), "finishAlarm : isSnooze : $isSnooze")
        // The two messages differ only in the last flag: false for snooze and true for dismiss.
        if (isSnooze) {
            DataLayerUtil.sendMessageAllStopAlarm(applicationContext, "Stop alarm", OnSuccessListener<Int> {
                Logger.i(getTAG(), "Success stop alarm snooze")
            }, false)
        } else {
            DataLayerUtil.sendMessageAllStopAlarm(applicationContext, "Stop alarm", OnSuccessListener<Int> {
                Logger.i(getTAG(), "Success stop alarm dismiss")
            }, true)
        }
        AlertUtils.sendCStopAlarmService(this)
        finish()
    }

    /**
     * Broadcast receiver which stops alarm
     *
     * After receiving a stop action, finish this activity and clean up
     */
    inner class InternalReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger.i(getTAG(), "onReceive action : " + (intent?.action ?: "null"))
            if (intent == null || intent.action == null) {
                return
            }

            when (intent.action) {
                "com.samsung.android.watch.alarm.C_ACTION_LOCAL_ALARM_FINISH_ALERT_ACTIVITY", "com.samsung.android.watch.alarm.C_ACTION_LOCAL_ALARM_STOP" -> finish()
                "com.samsung.android.watch.alarm.C_ACTION_ALARM_COMMON_STOP_ALERT_AND_SERVICE" ->
                    finishAlarm(false)
                "com.samsung.android.watch.alarm.C_ACTION_ALARM_BIXBY_STOP_ALERT_AND_SERVICE" -> {
                    // A missing extra counts as dismiss.
                    var dismiss = intent.getBooleanExtra("nDismiss", true)
                    Logger.i(getTAG(), "receive bixby dismiss $dismiss")
                    // When the item's isDefaultStop is true, a snooze request is turned into a
                    // dismiss.
                    if (dismiss == false && mItem.isDefaultStop) {
                        dismiss = !dismiss
                    }
                    // Example: nDismiss false with isDefaultStop false calls finishAlarm(true), a
                    // snooze. With isDefaultStop true, dismiss flips to true and the call becomes
                    // finishAlarm(false).
                    finishAlarm(!dismiss)
                }
            }
        }
    }
}
