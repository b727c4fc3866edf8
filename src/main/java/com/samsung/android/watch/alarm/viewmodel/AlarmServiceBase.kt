/*
 * Runs an alarm as a foreground service and leaves to subclasses how the item, sound, vibration
 * pattern, alert timer, play mode and notification id are obtained. onStartCommand follows a fixed
 * order: read the intent, go foreground, register receivers and the shake sensor, read the call
 * state, show or defer the alert activity, then build the player and play or pause it. The cached
 * call state and the deferral flags are shared by that start path and checkCallState.
 * checkCallState pauses the alarm when a call begins and, 100 ms after the call ends, shows any
 * deferred alert and resumes. onDestroy undoes the registrations and sets Alarm.isStopAlarmAlert
 * back to true.
 */
package com.samsung.android.watch.alarm.viewmodel

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.samsung.android.smartgesturesdk.SmartGestureCallback
import com.samsung.android.smartgesturesdk.SmartGestureSdk
import com.samsung.android.smartgesturesdk.SmartGestureType
import com.samsung.android.watch.alarm.model.Alarm
import com.samsung.android.watch.alarm.model.AlarmItemBase
import com.samsung.android.watch.alarm.model.VibrationDataHandler
import com.samsung.android.watch.alarm.util.Logger
import com.samsung.android.watch.alarm.util.SALogging
import com.samsung.android.watch.alarm.util.StateUtils

/**
 * Base Class for Alarm Service
 */
abstract class AlarmServiceBase : Service() {

    /**
     * Assigned to the service itself at the top of onStartCommand, so any member that reads it
     * must run after that point.
     */
    lateinit var mContext: Context
    var mAlarmPlayer: AlarmPlayer? = null
    var mAlertTimer: CountDownTimer? = null
    /**
     * Created with no Looper argument, so it is bound to the thread that builds the service. It is
     * used only by checkCallState to post and clear the resume that follows a call.
     */
    protected val mHandler = Handler()
    lateinit var mItem: AlarmItemBase
    /**
     * Cached call state: initCallState sets it, and checkCallState changes it only on a
     * transition. It feeds isMuted, the beep on start and the deferral of the alert activity.
     */
    private var mIsInCall = false
    var mVibPattern: Int = 0
    var mSoundUri: Uri? = null
    var mAlertActivityDelayedOnTheatre = false
    /**
     * Set when a call defers the alert activity. checkCallState's delayed runnable clears it and
     * then shows the activity once the call ends.
     */
    private var mAlertActivityDelayedOnCall = false
    private var mReceiver: BroadcastReceiver? = null
    lateinit var mInternalReceiver: BroadcastReceiver
    protected var mSensor: Sensor? = null
    protected var mSensorManager: SensorManager? = null
    protected var mSmartGestureSdk: SmartGestureSdk? = null
    lateinit var mVibrationDataHandler: VibrationDataHandler

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /** Initialize call state value */
    fun initCallState() {
        mIsInCall = StateUtils.isInCallState(mContext)
        Logger.i(TAG, "initial mIsInCall=$mIsInCall"
                + ", phoneState=" + StateUtils.getCallState(mContext))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        mContext = this@AlarmServiceBase
        Logger.i(TAG, "onStartCommand")

        // A sticky service restarted by the system receives a null intent. In that case it stops
        // itself and returns START_NOT_STICKY, so it is not restarted again.
        if (intent == null) {
            Logger.e(TAG, "stop intent == null")
            stopSelf()
            return START_NOT_STICKY
        }

        // Returns without reinitialising anything, so an alarm that is already running keeps its
        // player, timer and receivers.
        if (checkAlreadyRunningService()) {
            Logger.i(TAG, "checkAlreadyRunningService = true")
            return START_STICKY
        }

        mVibrationDataHandler = VibrationDataHandler(this)

        readDataFromIntent(intent)

        Logger.i(TAG, "mItem = $mItem")

        // Marks the alert as active. onDestroy sets the flag back to true.
        Alarm.isStopAlarmAlert = false

        // The notification is built from mItem, so this must follow readDataFromIntent, which has
        // to initialise the lateinit item.
        val notification = NotificationHelper.makeNotify(mContext, mItem)
        startForeground(NOTIFICATION_ID, notification)

        registerInternalReceiver()
        registerReceiver()
        // Must run before the beep check and checkAndCallAlarmAlertActivity, because both depend
        // on mIsInCall.
        initCallState()
        registerShakeGesture()
        // During a call only a beep is played. isMuted then returns true, so handleAlarmPlay
        // leaves the player paused.
        if (mIsInCall) {
            AlarmBeepPlayer(mContext).playBeepSound()
        }
        checkAndCallAlarmAlertActivity()

        mAlarmPlayer = AlarmPlayer(mContext, TAG_ALARMPLAYER)
        initAlertTimer()
        setSoundVibrationUri()
        Logger.i(TAG, "mSoundUri = $mSoundUri"
                + " mVibPattern = $mVibPattern")
        // setSoundVibrationUri must leave mSoundUri non-null, otherwise the !! throws here.
        mAlarmPlayer?.setSoundResources(mSoundUri!!, mVibPattern)
        setPlayMode()
        // Runs after the subclass's setPlayMode so that it can override that mode while a
        // recording is in progress.
        checkRecordingStateAndResetPlaymode()
        handleAlarmPlay()
        return START_STICKY
    }

    fun registerShakeGesture() {
        // When the gesture is disabled, mSensorManager stays null and the unregister call in
        // onDestroy is skipped.
        if (StateUtils.isShakeGestureEnabled(mContext)) {
            mSensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
            // device-specific gesture sensor
            mSensor = mSensorManager?.getDefaultSensor(69659, true)
            // Readings from this sensor decide whether the shake gesture service is connected; see
            // mSensorEventListener.
            mSensorManager?.registerListener(mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_UI)
        }
    }

    fun unregisterInternalReceiver() {
        // Guarded because registerInternalReceiver is left to subclasses, and onDestroy can run
        // after an early return in which nothing was assigned.
        if (this::mInternalReceiver.isInitialized) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mInternalReceiver)
        }
    }

    abstract fun registerInternalReceiver()

    fun registerReceiver() {
        mReceiver = CustomReceiver()
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
        }
        registerReceiver(mReceiver, filter)
    }

    fun unregisterReceiver() {
        // mReceiver is still null if onStartCommand returned before registering, so nothing is
        // unregistered.
        mReceiver?.let {
            unregisterReceiver(it)
        }
    }

    abstract fun setPlayMode()

    /** Adjust play mode while a recording is in progress */
    fun checkRecordingStateAndResetPlaymode() {
        // Applies only while recording: with the screen on the player is set to mode 0, and with
        // the screen off its sound play mode is removed.
        if (StateUtils.isRecordingState(mContext)) {
            if (StateUtils.isScreenOn(mContext)) {
                mAlarmPlayer?.setPlayMode(0)
            } else {
                mAlarmPlayer?.removeSoundPlayMode()
            }
        }
    }

    /** Show the alert activity unless a call or theater mode delays it */
    open fun checkAndCallAlarmAlertActivity() {
        // A call takes priority over theater mode. Both cases return before the activity starts.
        if (mIsInCall) {
            Logger.i(TAG, "Alert Activity Delayed due to Call")
            mAlertActivityDelayedOnCall = true
            return
        }

        if (StateUtils.isTheaterModeOn(mContext) && !StateUtils.isScreenOn(mContext)) {
            Logger.i(TAG, "Alert Activity Delayed due to Theater with screen Off")
            mAlertActivityDelayedOnTheatre = true
            return
        }

        callAlarmAlertActivity()
    }

    fun callAlarmAlertActivity() {
        Logger.i(TAG, "callAlarmAlertActivity")
        // The item travels to the activity as a byte array extra. FLAG_ACTIVITY_NEW_TASK is
        // required because a Service, not an Activity, starts it.
        val intent = Intent(mContext, mItem.alertActivityClass).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("com.samsung.android.watch.alarm.ALARM_DATA", mItem.getAsByteArray())
        }
        mContext.startActivity(intent)
    }

    override fun onDestroy() {
        Logger.i(TAG, "onDestroy")
        Alarm.isStopAlarmAlert = true
        unregisterInternalReceiver()
        unregisterReceiver()
        stopForeground(true)
        resetAlarmId()
        // The SDK exists only if the sensor ever reported 1, so otherwise this call does nothing.
        mSmartGestureSdk?.disconnectService(mContext, mSmartGestureCallback, SmartGestureType.SHAKE)
        mSensorManager?.unregisterListener(mSensorEventListener)
        super.onDestroy()
    }

    /**
     * Releasing and nulling the player makes later let blocks in checkCallState skip. stopSelf
     * leads to onDestroy, which undoes the rest.
     */
    fun stopAlarm() {
        mAlarmPlayer?.release()
        mAlarmPlayer = null
        mAlertTimer?.cancel()
        mAlertTimer = null
        stopSelf()
    }

    fun pauseAlarm() {
        mAlarmPlayer?.pause()
    }

    inner class CustomReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger.i(TAG, "onReceive action : " + (intent?.action ?: "null"))
            when (intent?.action) {
                Intent.ACTION_SCREEN_ON -> handleScreenOn()
            }
        }
    }

    /** Check state to Mute Alarm */
    open fun isMuted(): Boolean {
        // Any one condition mutes the alarm. For example, theater mode on with no call and DND off
        // still pauses playback.
        return StateUtils.isDNDAlarmMuted(mContext) ||
                StateUtils.isTheaterModeOn(mContext) || mIsInCall
    }

    /** Handle to Play/Pause alarm */
    fun handleAlarmPlay() {
        if (isMuted()) {
            mAlarmPlayer?.pause()
        } else {
            mAlarmPlayer?.play()
        }
    }

    abstract fun readDataFromIntent(intent: Intent)

    abstract fun checkAlreadyRunningService(): Boolean

    abstract fun resetAlarmId()

    abstract fun setSoundVibrationUri()

    abstract fun initAlertTimer()

    abstract fun handleScreenOn()

    abstract val TAG: String

    abstract val TAG_ALARMPLAYER: String

    abstract val NOTIFICATION_ID: Int

    /**
     * Called by the SDK when a shake is detected. It dismisses the alarm without switching to the
     * foreground app.
     */
    protected val mSmartGestureCallback = object : SmartGestureCallback {

        override fun onGestureDetected(smartgesture: SmartGestureType) {
            Logger.i(TAG, "onGestureDetected")

            SALogging.insertSaLog("009", "event0040", "Shake gesture")

            stopAndFinishAlarmAlertActivity(false)
        }
    }

    abstract fun stopAndFinishAlarmAlertActivity(gotoForegroundApp: Boolean)

    private val mSensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            // The first value is truncated to an Int. A value of 0 disconnects, and 1 creates a
            // fresh SDK instance and connects it, replacing the earlier reference. Other values
            // are ignored.
            when (event.values[0].toInt()) {
                0 -> {
                    mSmartGestureSdk?.disconnectService(mContext, mSmartGestureCallback, SmartGestureType.SHAKE)
                    Logger.i(TAG, "SmartGesture disconnected")
                }
                1 -> {
                    // prepare shake gesture
                    mSmartGestureSdk = SmartGestureSdk()
                    mSmartGestureSdk?.connectService(mContext, mSmartGestureCallback, SmartGestureType.SHAKE)
                    Logger.i(TAG, "SmartGesture connected")
                }
                else -> {
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    fun checkCallState() {
        val isInCall = StateUtils.isInCallState(mContext)

        // Acts only when the state changes, so repeated calls with the same state do nothing.
        if (mIsInCall != isInCall) {
            mIsInCall = isInCall
            Logger.i(TAG, "changedPhoneState mIsInCall=$mIsInCall"
                    + ", phoneState=" + StateUtils.getCallState(mContext))
            if (mIsInCall) {
                mAlarmPlayer?.let {
                    // Clears any pending resume, so a call that starts again within 100 ms of the
                    // last one ending is not interrupted by the alarm resuming.
                    mHandler.removeCallbacksAndMessages(null)
                    // pause alarm during a call
                    pauseAlarm()
                }
            } else {
                // After a 100 ms delay the deferred alert is shown once. handleAlarmPlay then
                // re-checks DND and theater mode, which may keep the alarm paused.
                mHandler.postDelayed({
                    if (mAlertActivityDelayedOnCall) {
                        mAlertActivityDelayedOnCall = false
                        callAlarmAlertActivity()
                    }
                    mAlarmPlayer?.let {
                        // resume alarm after the call
                        handleAlarmPlay()
                    }
                }, 100)
            }
        }
    }
}
