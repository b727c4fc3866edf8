/*
 * Runs the alert for an alarm item read from an intent, picking the sound, the play mode and the
 * alert timing from ringer settings and the wearing state. readDataFromIntent fills mItem and the
 * shared alarm id, and the base class hooks then use that state. initAlertTimer polls the clock to
 * time out the alert, and checkAndCallAlarmAlertActivity may hold back the alert screen until
 * handleScreenOn. Stop requests arrive as local broadcasts through InternalReceiver, and the
 * companion fields are shared by every instance, with -1 meaning no alert is running.
 */
package com.samsung.android.watch.alarm.viewmodel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.CountDownTimer
import android.provider.Settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.samsung.android.stubs.semGetRingerModeInternal
import com.samsung.android.watch.alarm.model.CAlarmItemModel
import com.samsung.android.watch.alarm.model.CAlarmProvider
import com.samsung.android.watch.alarm.util.AlertUtils
import com.samsung.android.watch.alarm.util.Logger
import com.samsung.android.watch.alarm.util.StateUtils

import java.util.Calendar

/**
 * Handle Activation/Deactivation of alarm alert.
 *
 */
class CAlarmService : AlarmServiceBase() {
    override val TAG = "CAlarmService"

    override val NOTIFICATION_ID = 268439568
    override val TAG_ALARMPLAYER = "CAlarmPlayer"

    /**
     * Registers only on the app-local broadcast bus, so these four actions reach InternalReceiver
     * only when sent through LocalBroadcastManager.
     */
    override fun registerInternalReceiver() {
        mInternalReceiver = InternalReceiver()
        val filter = IntentFilter()
        filter.addAction("com.samsung.android.watch.alarm.C_ACTION_LOCAL_ALARM_STOP_ALERT_SERVICE")
        filter.addAction("com.samsung.android.watch.alarm.C_ACTION_LOCAL_ALARM_STOP")
        filter.addAction("com.samsung.android.watch.alarm.C_ACTION_ALARM_COMMON_STOP_ALERT_AND_SERVICE")
        filter.addAction("com.samsung.android.watch.alarm.NETWORK_STATUS_CHANGED")
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mInternalReceiver, filter)
    }

    /**
     * Clears the shared state, which makes checkAlreadyRunningService report false again.
     */
    override fun resetAlarmId() {
        mAlarmAlertId = -1
        mIsMute = false
    }

    override fun setSoundVibrationUri() {
        // The sound is always the system default ringtone, whatever the item holds.
        mSoundUri = Settings.System.DEFAULT_RINGTONE_URI
        //Validate Vibration pattern and assign to vibration data
        mVibPattern = mVibrationDataHandler.checkAndValidatePattern(mVibPattern)
    }

    override fun setPlayMode() {
        val audioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val ringerMode = audioManager.semGetRingerModeInternal()
        // The ringer mode decides the play mode of the alarm player
        when {
            ringerMode == AudioManager.RINGER_MODE_SILENT -> mAlarmPlayer?.setPlayMode(16)
            ringerMode == AudioManager.RINGER_MODE_VIBRATE -> mAlarmPlayer?.setPlayMode(16)
            ringerMode == AudioManager.RINGER_MODE_NORMAL && StateUtils.isVibrateWhenRinging(mContext) ->
                mAlarmPlayer?.setPlayMode(17)
            else -> mAlarmPlayer?.setPlayMode(1)
        }
    }

    override fun isMuted(): Boolean {
        // Taking the watch off mutes the alert even when the base check would not.
        return !mWearingState || super.isMuted()
    }

    override fun handleScreenOn() {
        // Runs only if the alert screen was held back; clearing both flags afterwards keeps a
        // later screen-on from opening it again.
        if (mAlertActivityDelayedOnWearingState || mAlertActivityDelayedOnTheatre) {
            checkAndCallAlarmAlertActivity()

            // After call for Alert Activity, reset the Flag
            mAlertActivityDelayedOnWearingState = false
            mAlertActivityDelayedOnTheatre = false
        }
    }
    private var mAlertActivityDelayedOnWearingState = false
    private var mWearingState = true

    override fun initAlertTimer() {
        // The timer is built once and reused, so later calls restart the same countdown, with the
        // stop minute fixed when it was first built.
        if (mAlertTimer == null) {

            // The cast throws if readDataFromIntent has not put a CAlarmItemModel in mItem.
            // Example: a first alarm due at 7:00 gets stopMinute 4 and a 298 s countdown, so the
            // tick at 7:04:58 times it out. A repeat due at 7:00 gets stopMinute 0 and 58 s, and
            // ends near 7:00:58 through the tick check or onFinish.
            val item = mItem as (CAlarmItemModel)
            val isFirstAlarm = item.isFirstAlarm
            val currentCalendar = Calendar.getInstance()
            currentCalendar.timeInMillis = item.mAlertTime
            if (isFirstAlarm)
                currentCalendar.add(Calendar.MINUTE, 4)
            val stopMinute = currentCalendar.get(Calendar.MINUTE)
            var seconds = 0
            var minutes = 0
            val timerValue = if (isFirstAlarm) 298 else 58
            mAlertTimer = object : CountDownTimer(timerValue * 1000L, 500) {
                // Every 500 ms the clock is read again, so the minute check follows wall time
                // rather than the remaining count. Playback is refreshed on each tick unless the
                // shared mute flag is set.
                override fun onTick(millisUntilFinished: Long) {
                    // Monitor for seconds change.
                    currentCalendar.timeInMillis = System.currentTimeMillis()
                    seconds = currentCalendar.get(Calendar.SECOND)
                    minutes = currentCalendar.get(Calendar.MINUTE)
                    if (minutes == stopMinute && (seconds == 58 || seconds == 59)) {
                        // About to end the minute. Stop & finish the alarm
                        Logger.i(TAG, "Time out alarm")
                        stopAndFinishAlarmAlertActivity(true)
                    }
                    checkCallState()
                    if (!mIsMute)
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

    override fun stopAndFinishAlarmAlertActivity(finish: Boolean) {

        // true asks the alert screen to finish and false asks it to dismiss; both paths then stop
        // sound and vibration.
        if (finish)
            AlertUtils.sendCFinishAlarmAlertActivity(mContext)
        else AlertUtils.sendCDismissAlarmAlertActivity(mContext)

        //stop played sound & vibration
        stopAlarm()
    }

    override fun readDataFromIntent(intent: Intent) {
        // A fresh model replaces any earlier one, and a missing wearing extra counts as worn.
        mItem = CAlarmItemModel()
        (mItem as CAlarmItemModel).readFromIntent(intent)
        mAlarmAlertId = (mItem as CAlarmItemModel).mAlarmId

        mWearingState = intent.getBooleanExtra("com.samsung.android.watch.alarm.WEARING_STATE", true)
    }

    override fun checkAndCallAlarmAlertActivity() {
        // Only the off-wrist, screen-off case is held back; handleScreenOn opens the screen later.
        if(!mWearingState && !StateUtils.isScreenOn(mContext)) {
            Logger.i(TAG, "Alert Activity Delayed due to Not Wearing State with screen Off")
            mAlertActivityDelayedOnWearingState = true
        } else
            super.checkAndCallAlarmAlertActivity()
    }

    override fun checkAlreadyRunningService(): Boolean {
        return  mAlarmAlertId != -1
    }

    /**
     * The three stop actions only silence the alert. A network change also finishes the alert
     * screen, but only when the provider reports no connection or notifications turned off.
     */
    inner class InternalReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger.i(TAG, "onReceive action : " + (intent?.action ?: "null"))
            when (intent?.action) {
                "com.samsung.android.watch.alarm.C_ACTION_LOCAL_ALARM_STOP_ALERT_SERVICE",
                "com.samsung.android.watch.alarm.C_ACTION_LOCAL_ALARM_STOP",
                "com.samsung.android.watch.alarm.C_ACTION_ALARM_COMMON_STOP_ALERT_AND_SERVICE" -> {
                    stopAlarm()
                }
                // check from system settings whether the connection is on or off.
                "com.samsung.android.watch.alarm.NETWORK_STATUS_CHANGED" -> {
                    // if connection is down
                    if (!CAlarmProvider.isConnectedAndNotificationEnabled()) {
                        //finish the alert
                        Logger.i(TAG, "Connection lost, finish alert")
                        stopAndFinishAlarmAlertActivity(true)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The private setter keeps writes inside this class. mIsMute can be set from elsewhere and
         * skips playback on each timer tick.
         */
        var mAlarmAlertId = -1
            private set
        var mIsMute = false
    }
}
