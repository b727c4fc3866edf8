/*
 * Drives the alerting phase of one alarm by filling in the hooks of AlarmServiceBase. An incoming
 * intent is read into an AlarmItem, and its id goes into the companion field mAlarmAlertId, where
 * any value other than -1 marks an alarm as running until resetAlarmId clears it. The item's
 * settings choose the ringtone, the vibration pattern and the player mode flags. A local broadcast
 * receiver and a repeating countdown timer both lead to stopAlarm.
 */
package com.samsung.android.watch.alarm.viewmodel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.CountDownTimer
import android.provider.Settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.samsung.android.watch.alarm.model.AlarmItem
import com.samsung.android.watch.alarm.util.AlarmUtils
import com.samsung.android.watch.alarm.util.AlertUtils
import com.samsung.android.watch.alarm.util.Logger

import java.util.Calendar

class AlarmService() : AlarmServiceBase() {
    override val TAG: String = "AlarmService"

    override val NOTIFICATION_ID: Int = 268439552

    override val TAG_ALARMPLAYER: String = "AlarmPlayer"

    override fun checkAlreadyRunningService() : Boolean {
        // mAlarmAlertId lives in the companion, so this check sees an alarm started by any
        // instance.
        return mAlarmAlertId != -1
    }

    override fun readDataFromIntent(intent: Intent) {
        mItem = AlarmItem().apply {
            readFromIntent(intent)
        }
        // This id becomes the running marker that checkAlreadyRunningService tests.
        mAlarmAlertId = (mItem as AlarmItem).mId
    }

    override fun setSoundVibrationUri() {
        val item = mItem as AlarmItem
        val defaultAlarmTone: Uri = Settings.System.DEFAULT_ALARM_ALERT_URI

        // Falls back to the default alarm tone when the stored sound string fails validation.
        mSoundUri = if (AlarmUtils.validRingtoneStr(mContext, item.mSoundUri)) {
            Uri.parse(item.mSoundUri)
        } else {
            defaultAlarmTone
        }

        mVibPattern = mVibrationDataHandler.checkAndValidatePattern(item.mVibrationPattern)
    }

    override fun setPlayMode() {
        // Play mode flags: 1 = sound, 16 = vibration
        mAlarmPlayer?.run {
            if (mItem.isSoundOn && mItem.isVibrationOn) {
                // 17 is 1 | 16, so both sound and vibration are set; 0 below sets neither.
                setPlayMode(17)
            } else if (mItem.isSoundOn) {
                setPlayMode(1)
            } else if (mItem.isVibrationOn) {
                setPlayMode(16)
            } else {
                setPlayMode(0)
            }
        }
    }

    override fun registerInternalReceiver() {
        mInternalReceiver = InternalReceiver()
        // These three actions match the ones handled in InternalReceiver; all of them lead to
        // stopAlarm.
        val filter = IntentFilter().apply {
            addAction("com.samsung.android.watch.alarm.ACTION_LOCAL_ALARM_STOP_ALERT_SERVICE")
            addAction("com.samsung.android.watch.alarm.ACTION_LOCAL_ALARM_STOP")
            addAction("com.samsung.android.watch.alarm.ACTION_ALARM_COMMON_STOP_ALERT_AND_SERVICE")
        }
        mInternalReceiver?.let {
            LocalBroadcastManager.getInstance(mContext).registerReceiver(it, filter)
        }
    }

    override fun stopAndFinishAlarmAlertActivity(finish: Boolean) {
        // Tell the AlarmAlert activity to finish or dismiss itself.
        if (finish) {
            AlertUtils.sendFinishAlarmAlertActivity(mContext)
        } else {
            AlertUtils.sendDismissAlarmAlertActivity(mContext)
        }
        // stopAlarm runs after the activity message in both branches.
        stopAlarm()
    }

    override fun initAlertTimer() {
        // The timer is built only once and then reused, so later calls restart the same object.
        if (mAlertTimer == null) {
            val calendar = Calendar.getInstance()
            var currentSec = 0
            mAlertTimer = object : CountDownTimer(58000, 500) {
                override fun onTick(millisUntilFinished: Long) {
                    calendar.setTimeInMillis(System.currentTimeMillis())
                    currentSec = calendar.get(Calendar.SECOND)

                    // Ticks come every 500 ms, so second 58 cannot be skipped. An alarm starting
                    // at 07:00:00 rings about 58 s, while one starting at 07:00:30 stops about 28
                    // s later.
                    if (currentSec == 58 || currentSec == 59) {
                        Logger.i(TAG, "Time out alarm")
                        stopAndFinishAlarmAlertActivity(true)
                    }

                    checkCallState()
                    // checkCallState runs on every tick, but handleAlarmPlay is skipped while
                    // muted.
                    if ( mIsMute == false )
                        handleAlarmPlay()
                }

                override fun onFinish() {
                    Logger.i(TAG, "mAlertTimer finish")
                    stopAndFinishAlarmAlertActivity(true)
                }
            }
        }
        mAlertTimer?.start()
    }

    inner class InternalReceiver(): BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger.i(TAG, "onReceive action : ${intent?.action ?: "null"}")
            intent?.action?.let {
                when (it) {
                    "com.samsung.android.watch.alarm.ACTION_ALARM_COMMON_STOP_ALERT_AND_SERVICE",
                    "com.samsung.android.watch.alarm.ACTION_LOCAL_ALARM_STOP_ALERT_SERVICE",
                    "com.samsung.android.watch.alarm.ACTION_LOCAL_ALARM_STOP" -> stopAlarm()
                }
            }
        }
    }

    override fun resetAlarmId() {
        // Clearing both fields lets the next alarm start and begin unmuted.
        mAlarmAlertId = -1
        mIsMute = false
    }

    override fun handleScreenOn() {
        if (mAlertActivityDelayedOnTheatre) {
            // An activity launch that was held back while the flag is set happens on the next
            // screen-on. The flag is then cleared, so the launch happens once.
            callAlarmAlertActivity()
            mAlertActivityDelayedOnTheatre = false
        }
    }

    companion object {
        var mAlarmAlertId: Int = -1
            /**
             * Only this class can write the id, while mIsMute can be set from outside.
             */
            private set
        var mIsMute: Boolean = false
    }
}
