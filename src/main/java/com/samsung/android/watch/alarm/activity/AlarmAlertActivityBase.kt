/*
 * Runs an alarm alert screen that the user ends in one of four ways: dragging from a dismiss or
 * snooze handle, turning the bezel, pressing the power or stem key, or a screen-off whose reason
 * matches the sleep-button value. Subclasses supply how the alarm item is read, how the alarm
 * finishes and which internal receiver and dim lock they need. onCreate reads the item, registers
 * receivers, key requests and the quick panel block, and starts a repeating hint loop on a
 * main-looper handler. A touch inside a handle circle, or the first bezel tick, marks one handle
 * as pressed and stops the hint loop; further moves or ticks grow that handle's clear circle until
 * finishAlarm is called with mSnoozePress. reset clears the press state and restarts the hint
 * loop, and onDestroy reverses what onCreate registered.
 */
package com.samsung.android.watch.alarm.activity

import android.animation.ValueAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.PathInterpolator
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextClock
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.airbnb.lottie.LottieAnimationView
import com.google.android.wearable.input.RotaryEncoderHelper
import com.samsung.android.stubs.SemHapticFeedbackConstants
import com.samsung.android.stubs.SemVibrationEffect
import com.samsung.android.stubs.SemVibrationEffect.SemMagnitudeType
import com.samsung.android.view.SemWindowManager
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.model.AlarmItemBase
import com.samsung.android.watch.alarm.model.PowerController
import com.samsung.android.watch.alarm.util.AccessibilityUtils
import com.samsung.android.watch.alarm.util.AlertUtils
import com.samsung.android.watch.alarm.util.Logger
import com.samsung.android.watch.alarm.util.SALogging
import com.samsung.android.watch.alarm.util.StateUtils
import com.samsung.android.watch.alarm.view.AlarmAlertSweepView
import com.samsung.android.watch.alarm.view.AlertClearCircleImageView

/**
 * When registerInternalReceiver leaves mInternalReceiver unset, onDestroy skips unregistering it;
 * readAlarmItem must set mItem, since onCreate reads it right after.
 */
abstract class AlarmAlertActivityBase : Activity() {

    /**
     * Holds the dim lock taken through acquireDim and dropped in releaseDim; onDestroy also uses
     * it to send the device back to sleep.
     */
    val mPowerController: PowerController = PowerController()
    /**
     * Its isDefaultStop flag removes the snooze handle and stops touch or bezel input from
     * selecting snooze.
     */
    lateinit var mItem: AlarmItemBase

    private lateinit var mDismissBaseTargetCircle: RelativeLayout
    /**
     * Grow with drag distance through setClearTargetCircle; they stay invisible except while their
     * handle is pressed.
     */
    private lateinit var mClearTargetCircle_Snooze: AlertClearCircleImageView
    private lateinit var mClearTargetCircle_Dismiss: AlertClearCircleImageView
    /**
     * Pulsing hint circles, driven by mRepeatHandleAnimation while idle; showTarget hides them
     * during a press and reset shows them again.
     */
    private lateinit var mAnimationTargetCircleDismiss: AlertClearCircleImageView
    private lateinit var mAnimationTargetCircleSnooze: AlertClearCircleImageView
    private lateinit var mDismissLayout: FrameLayout
    private lateinit var mSnoozeLayout: FrameLayout
    private lateinit var mSnoozeBaseTargetCircle: RelativeLayout
    /**
     * Built by makeHandleAnimation. One instance is shared by both hint circles, so they pulse in
     * step.
     */
    private lateinit var mRepeatHandleAnimation: AnimationSet
    /**
     * Unregistered through LocalBroadcastManager in onDestroy, so a subclass should register it
     * there.
     */
    lateinit var mInternalReceiver: BroadcastReceiver
    lateinit var mContext: Context
        private set
    private lateinit var mAlertIconView: LottieAnimationView
    private lateinit var mAlarmNameView: TextView
    private lateinit var mAlarmTextClock: TextClock
    private lateinit var mSweepView: AlarmAlertSweepView

    /**
     * Stays null until registerReceiver runs, which lets unregisterReceiver skip it.
     */
    private var mReceiver: BroadcastReceiver? = null
    /**
     * Created lazily by initHandler, only for the bezel idle timeout.
     */
    private var mHandler: Handler? = null
    /**
     * Created in startSweepAnimation; the ?. calls before that point do nothing.
     */
    private var mSwipeAnimationHandler: Handler? = null

    /**
     * Read once in onCreate. When true, the custom touch and bezel handling is bypassed and the
     * handle layouts take plain clicks.
     */
    private var mIsTalkBackEnabled = false

    var mAlarmStopped = false

    /**
     * Record which handle is held. isHandleSelected and setWheelCount set at most one of them, and
     * reset clears both.
     */
    private var mDismissPress: Boolean = false
    private var mSnoozePress: Boolean = false
    /**
     * Set by startPressWave; until then, ACTION_MOVE events are ignored.
     */
    private var mTrackingEnable = false

    /**
     * Pixel radius that drag distance is divided by; a ratio of 0.95 finishes the alarm.
     */
    private var mTargetRadius: Int = 0
    /**
     * Handle centres, recomputed by isHandleSelected on each press and reused by
     * getDistanceFromPressedHandle.
     */
    private var mDismissCenter_x: Int = 0
    private var mDismissCenter_y: Int = 0
    private var mSnoozeCenter_x: Int = 0
    private var mSnoozeCenter_y: Int = 0

    /**
     * onDestroy puts the device back to sleep only when the screen was off as this activity
     * started.
     */
    private var mInitialWasScreenOn = false

    // for bezel
    private var mSwipeAnimationCount: Int = 0
    /**
     * Signed bezel tick count since the last reset. Negative values lean to dismiss and positive
     * values to snooze, and reaching -2 or 2 finishes the alarm.
     */
    private var mWheelCount: Int = 0;

    /**
     * Posted by initHandler THRESHOLD_BEZEL_INPUT ms after each bezel tick. If no tick follows
     * within that time, a partial bezel selection is undone.
     */
    private var mFinishWheelRunnable: Runnable = object : Runnable {
        override fun run() {
            reset()
        }
    }

    /**
     * Hint loop that re-posts itself. With the bezel cue enabled, each cycle is one sweep lasting
     * 1000 ms followed by two pulse rounds of 2000 ms each, so 5000 ms in total; with the cue
     * disabled, every run pulses.
     */
    private val mSwipeRunnable = object : Runnable {
        override fun run() {
            mSwipeAnimationCount++
            if (mSwipeAnimationCount % 3 == 1 && StateUtils.isBezelCueEnabled(mContext)) {
                // Stopping the pulse first keeps it from playing under the sweep.
                mAnimationTargetCircleDismiss.clearAnimation()
                mAnimationTargetCircleSnooze.clearAnimation()
                // Stopping before starting makes the sweep restart from its beginning.
                mSweepView.stop()
                mSweepView.visibility = View.VISIBLE
                mSweepView.start()
                mSwipeAnimationHandler?.postDelayed(this, 1000)
            } else {
                // When snooze is unavailable, its hint circle stays still.
                if (mItem.isDefaultStop) {
                    mAnimationTargetCircleSnooze.clearAnimation()
                } else {
                    mAnimationTargetCircleSnooze.startAnimation(
                        mRepeatHandleAnimation
                    )
                }
                mAnimationTargetCircleDismiss.startAnimation(mRepeatHandleAnimation)
                mSwipeAnimationHandler?.postDelayed(this, 2000)
            }
        }
    }

    /**
     * Any internal receiver registered here is unregistered in onDestroy.
     */
    abstract fun registerInternalReceiver()

    abstract fun readAlarmItem()

    /**
     * true means snooze and false means dismiss. The touch, bezel, key, click and screen-off paths
     * all end here.
     */
    abstract fun finishAlarm(snooze: Boolean)

    abstract fun getTAG(): String

    /**
     * Called with no arguments from onCreate; the two-argument overload below does the posted lock
     * acquisition.
     */
    abstract fun acquireDim()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set first, because every helper below reads mContext.
        mContext = this
        // Paired with AlertUtils.set60fps in onDestroy.
        AlertUtils.set30fps()

        setContentView(R.layout.activity_alarm_alert)
        // Must run before mItem is read below, by isDefaultStop and setAlarmName.
        readAlarmItem()

        mIsTalkBackEnabled = AccessibilityUtils.isTalkBackEnabled(mContext)

        mInitialWasScreenOn = StateUtils.isScreenOn(mContext)
        Logger.i(getTAG(), "mInitialWasScreenOn=$mInitialWasScreenOn")

        acquireDim()
        // Requests the stem and power keys that dispatchKeyEvent handles; onDestroy releases them
        // with false.
        requestSystemKeyEvents(true)
        registerInternalReceiver()
        registerReceiver()

        mTargetRadius =
            resources.getDimensionPixelOffset(R.dimen.dismiss_snooze_target_circle_radius)

        mAnimationTargetCircleDismiss = findViewById(R.id.animTargetCircle_dismiss)
        mAnimationTargetCircleSnooze = findViewById(R.id.animTargetCircle_snooze)

        mDismissLayout = findViewById(R.id.dismiss_layout)
        // The spoken label joins the action name and the button word for accessibility services.
        mDismissLayout.contentDescription =
            getString(R.string.dismiss_text) + ", " + getString(R.string.btn_text)
        mSnoozeLayout = findViewById(R.id.snooze_layout)
        mSnoozeLayout.contentDescription =
            getString(R.string.snooze_text) + ", " + getString(R.string.btn_text)

        // Must run before startSweepAnimation posts mSwipeRunnable, which starts
        // mRepeatHandleAnimation.
        makeHandleAnimation()

        mClearTargetCircle_Snooze = findViewById(R.id.clearTargetCircle_snooze)
        mClearTargetCircle_Dismiss = findViewById(R.id.clearTargetCircle_dismiss)

        mDismissBaseTargetCircle = findViewById(R.id.dismiss_target_base_circle)
        mSnoozeBaseTargetCircle = findViewById(R.id.snooze_target_base_circle)

        mAlarmNameView = findViewById(R.id.alarm_name)
        mAlarmTextClock = findViewById(R.id.current_time)
        mAlertIconView = findViewById(R.id.alert_icon)

        // Clear circles stay hidden until a handle is pressed.
        mClearTargetCircle_Snooze.visibility = View.INVISIBLE
        mClearTargetCircle_Dismiss.visibility = View.INVISIBLE

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)

        mSweepView = findViewById(R.id.sweep_view)
        mSweepView.setupAngle(mItem.isDefaultStop)
        // Without snooze, every snooze view is removed and both handle containers lose their
        // bottom margin.
        if (mItem.isDefaultStop) {
            mClearTargetCircle_Snooze.visibility = View.GONE
            mAnimationTargetCircleSnooze.visibility = View.GONE
            mSnoozeLayout.visibility = View.GONE
            var gridLayout = findViewById<RelativeLayout>(R.id.dismiss_snooze_view)
            var params = gridLayout.getLayoutParams() as ViewGroup.MarginLayoutParams
            params.bottomMargin = 0
            gridLayout.layoutParams = params

            gridLayout = findViewById(R.id.dismiss_snooze_blur_view)
            params = gridLayout.getLayoutParams() as ViewGroup.MarginLayoutParams
            params.bottomMargin = 0
            gridLayout.layoutParams = params
        }
        // Runs after every view is found, because the first run of the runnable is posted at once
        // and touches them.
        startSweepAnimation()
        setAlarmName()

        // Undone by requestQuickPanel(false) in onDestroy.
        requestQuickPanel(true)

        // With TalkBack on, dispatchTouchEvent passes touches through, so the handles act as plain
        // buttons: dismiss finishes with false and snooze with true.
        if (mIsTalkBackEnabled) {
            mDismissLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    finishAlarm(false)
                }
            })
            mSnoozeLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    finishAlarm(true)
                }
            })
        }
    }

    /**
     * Fades the time, name and icon together as a drag progresses.
     */
    fun setAlphaToViews(alpha: Float) {
        mAlarmTextClock.alpha = alpha
        mAlarmNameView.alpha = alpha
        mAlertIconView.alpha = alpha
    }

    /**
     * Centres each base circle on its handle. The dismiss formula simplifies to the snooze one:
     * handle x + width/2 - baseHalf. Example: a handle at x=40 with width 80 and a base circle 100
     * wide gives 40+40-50=30. The handle's width also stands in for its height on y.
     */
    fun setBaseCirclePosition() {
        val baseHalfSize = mDismissBaseTargetCircle.width / 2
        val location = IntArray(2)
        mDismissLayout.getLocationOnScreen(location)
        val dismissX = location[0]
        val dismissY = location[1]
        mDismissBaseTargetCircle.translationX =
            -(baseHalfSize - dismissX - mDismissLayout.width / 2).toFloat()
        mDismissBaseTargetCircle.translationY =
            (dismissY + mDismissLayout.width / 2 - baseHalfSize).toFloat()
        mSnoozeLayout.getLocationOnScreen(location)
        val snoozeX = location[0]
        val snoozeY = location[1]
        mSnoozeBaseTargetCircle.translationX =
            (snoozeX + mSnoozeLayout.width / 2 - baseHalfSize).toFloat()
        mSnoozeBaseTargetCircle.translationY =
            (snoozeY + mSnoozeLayout.width / 2 - baseHalfSize).toFloat()
    }

    fun setAlarmName() {
        mAlarmNameView.text = mItem.mAlarmName
        // Selecting the view lets a marquee-ellipsized TextView scroll.
        mAlarmNameView.isSelected = true
    }

    /**
     * Grows the pressed handle's clear circle from 0.2 to full scale while fading it in over 400
     * ms, hides both hint circles and dims the other handle to 0.25. If neither handle is pressed,
     * it only hides the hint circles.
     */
    fun showTarget() {
        Logger.i(getTAG(), "showTarget")
        val animationShowTarget = AnimationSet(true)
        animationShowTarget.addAnimation(
            ScaleAnimation(
                0.2f, 1.0f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )
        )
        animationShowTarget.addAnimation(AlphaAnimation(0.0f, 1.0f))
        animationShowTarget.duration = 400
        animationShowTarget.interpolator = AnimationUtils.loadInterpolator(
            this, android.R.anim.decelerate_interpolator
        )
        // Keeps the final full scale and opacity after the animation ends.
        animationShowTarget.fillAfter = true

        mAnimationTargetCircleDismiss.clearAnimation()
        mAnimationTargetCircleSnooze.clearAnimation()
        mAnimationTargetCircleDismiss.visibility = View.INVISIBLE
        mAnimationTargetCircleSnooze.visibility = View.INVISIBLE

        if (mDismissPress) {
            SALogging.insertSaLog(SA_SCREEN_ID_ALARM_ALERT, "event0040", "Dismiss_swipe")
            mClearTargetCircle_Dismiss.clearAnimation()
            mClearTargetCircle_Dismiss.visibility = View.VISIBLE
            mClearTargetCircle_Dismiss.startAnimation(animationShowTarget)
            mSnoozeLayout.alpha = 0.25f
        } else if (mSnoozePress) {
            SALogging.insertSaLog(SA_SCREEN_ID_ALARM_ALERT, "event0040", "Snooze_swipe")
            mClearTargetCircle_Snooze.clearAnimation()
            mClearTargetCircle_Snooze.visibility = View.VISIBLE
            mClearTargetCircle_Snooze.startAnimation(
                animationShowTarget
            )
            mDismissLayout.alpha = 0.25f
        }
    }

    /**
     * Handles touches at activity level before any child view sees them. Handled actions return
     * true, so the views get nothing. The else branch and TalkBack mode fall through to normal
     * dispatch.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (!mIsTalkBackEnabled) {
            val action = event.action
            val touchX = Math.round(event.x)
            val touchY = Math.round(event.y)

            Logger.i(getTAG(), "onTouchEvent  action = $action")
            when (action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE -> {
                    when (action) {
                        MotionEvent.ACTION_DOWN -> {
                            // A press starts only when the down lands inside a handle circle;
                            // otherwise only a log entry is written.
                            val touchDown = isHandleSelected(touchX, touchY)
                            Logger.i(getTAG(), "isInCircle = $touchDown")
                            if (touchDown) {
                                startPressWave()
                            } else {
                                SALogging.insertSaLog(SA_SCREEN_ID_ALARM_ALERT, "event0027")
                            }
                        }
                        MotionEvent.ACTION_UP -> {
                            reset()
                        }
                        MotionEvent.ACTION_MOVE -> {
                            // Moves count only after startPressWave has enabled tracking.
                            if (mTrackingEnable) {
                                val target = getDistanceFromPressedHandle(event.x, event.y)
                                processMoveEvent(target)
                            }
                        }
                    }
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    val touchDown = isHandleSelected(touchX, touchY)
                    Logger.i(getTAG(), "isInCircle = $touchDown")
                    if (touchDown) {
                        startPressWave()
                    } else {
                        SALogging.insertSaLog(SA_SCREEN_ID_ALARM_ALERT, "event0027")
                    }
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    reset()
                }
                MotionEvent.ACTION_CANCEL -> {
                    reset()
                }
                else -> return super.dispatchTouchEvent(event)
            }
            return true
        } else {
            return super.dispatchTouchEvent(event)
        }
    }

    /**
     * Order matters: the press flags must already be set so showTarget can pick the pressed
     * handle. The hint loop is stopped and the sweep hidden, and the icon is paused until reset
     * resumes it.
     */
    fun startPressWave() {
        playVibration(40)
        mTrackingEnable = true
        setBaseCirclePosition()
        showTarget()
        mSwipeAnimationHandler?.removeCallbacks(mSwipeRunnable)
        mSweepView.visibility = View.GONE

        if (mAlertIconView.isAnimating) {
            mAlertIconView.pauseAnimation()
        }
    }

    /**
     * At a count of ±2, finishAlarm runs 400 ms later, matching the fill animation length.
     * mSnoozePress is read when the delayed call runs, not when it is posted.
     */
    fun processMoveEventForBezel() {
        updateMovingCircleForBezel(mWheelCount)

        // Example: two negative ticks give -1 and then -2, which dismisses the alarm.
        if (mWheelCount == -2 || mWheelCount == 2) {
            Handler(Looper.getMainLooper()).postDelayed({
                finishAlarm(mSnoozePress)
            }, 400)
        }
    }

    /**
     * Animates the fraction from 0 to 1 over 400 ms, redrawing the chosen clear circle at each
     * frame.
     */
    fun updateCircleAnimForBezel(isDismiss: Boolean) {
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.addUpdateListener { animation ->
            val animatedValue = animation.animatedValue as Float
            if (isDismiss) {
                setClearTargetCircle(
                    mClearTargetCircle_Dismiss,
                    animatedValue.toDouble(),
                    true
                )
            } else {
                setClearTargetCircle(
                    mClearTargetCircle_Snooze,
                    animatedValue.toDouble(),
                    false
                )
            }
        }
        valueAnimator.duration = 400
        valueAnimator.start()
    }

    /**
     * A count of ±1 shows an empty clear circle, dims the other handle to 0.25 and sets the text
     * views to 0.75. A count of ±2 fills the circle, hides the other handle and sets the text
     * views to 0.5. Other counts match no branch.
     */
    fun updateMovingCircleForBezel(moving: Int) {
        when (moving) {
            -2 -> {
                updateCircleAnimForBezel(true)
                setClearTargetCircle(mClearTargetCircle_Dismiss, 1.0, true)
                mSnoozeLayout.alpha = 0.0f
                setAlphaToViews(0.5f)
            }
            -1 -> {
                setClearTargetCircle(mClearTargetCircle_Dismiss, 0.0, true)
                mSnoozeLayout.alpha = 0.25f
                setAlphaToViews(0.75f)
            }
            // Zero means the ticks cancelled out, for example -1 followed by +1, so the idle
            // screen returns.
            0 -> reset()
            1 -> {
                setClearTargetCircle(
                    mClearTargetCircle_Snooze,
                    0.0, false
                )
                mDismissLayout.alpha = 0.25f
                setAlphaToViews(0.75f)
            }
            2 -> {
                updateCircleAnimForBezel(false)
                setClearTargetCircle(mClearTargetCircle_Snooze, 1.0, false)
                mDismissLayout.alpha = 0.0f
                setAlphaToViews(0.5f)
            }
        }
    }

    /**
     * Reaching the threshold finishes the alarm as snooze or dismiss, following mSnoozePress, then
     * plays vibration index 43; otherwise the circles follow the drag.
     */
    fun processMoveEvent(target: Int) {
        if (isThresholdReached(target)) {
            finishAlarm(mSnoozePress)
            playVibration(43)
        } else {
            updateMovingCircle(target)
        }
    }

    fun playVibration(vibrationIndex: Int) {
        // Does nothing when StateUtils reports haptic feedback off.
        if (StateUtils.isHapticFeedBackEnabled(mContext)) {
            val patternId = SemHapticFeedbackConstants.semGetVibrationIndex(vibrationIndex)
            val vibrator = mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(
                SemVibrationEffect.semCreateWaveform(
                    patternId,
                    -1,
                    SemMagnitudeType.TYPE_NOTIFICATION
                )
            )
        }
    }

    /**
     * Compares the squared distance minus r² against zero, which avoids a square root. Dismiss is
     * checked first, so it wins where the circles overlap. A hit on snooze for a default-stop
     * alarm returns false. The centres assume each layout's top-left corner plus circleRadius is
     * its centre.
     */
    fun isHandleSelected(x: Int, y: Int): Boolean {
        val location = IntArray(2)
        mDismissLayout.getLocationOnScreen(location)
        val circleRadius =
            resources.getDimensionPixelOffset(R.dimen.dismiss_snooze_circle_radius)
        mDismissCenter_x = location[0] + circleRadius
        mDismissCenter_y = location[1] + circleRadius
        mSnoozeLayout.getLocationInWindow(location)
        mSnoozeCenter_x = location[0] + circleRadius
        mSnoozeCenter_y = location[1] + circleRadius

        // Example: r=50, centre (100,100), touch (130,140) gives 900+1600-2500=0, which is not
        // below 0, so a touch exactly on the edge does not count.
        val distanceDismiss = (x - mDismissCenter_x) * (x - mDismissCenter_x) +
                (y - mDismissCenter_y) * (y - mDismissCenter_y) -
                circleRadius * circleRadius
        val distanceSnooze = (x - mSnoozeCenter_x) * (x - mSnoozeCenter_x) +
                (y - mSnoozeCenter_y) * (y - mSnoozeCenter_y) -
                circleRadius * circleRadius

        if (distanceDismiss < 0) {
            mDismissPress = true
            mSnoozePress = false
        } else if (distanceSnooze < 0) {
            mDismissPress = false
            if (!mItem.isDefaultStop) {
                mSnoozePress = true
            }
        } else {
            mDismissPress = false
            mSnoozePress = false
        }
        return mDismissPress || mSnoozePress
    }

    /**
     * distance is in pixels. With mTargetRadius = 100, a drag of 95 px or more finishes the
     * alarm.
     */
    fun isThresholdReached(distance: Int): Boolean {
        val thresholdPercentage = 0.95
        // With mTargetRadius 0, any positive distance gives Infinity and passes, while 0 gives NaN
        // and fails.
        val targetPercentage = distance.toDouble() / mTargetRadius.toDouble()
        return targetPercentage >= thresholdPercentage
    }

    /**
     * Returns the pixel distance from the pressed handle's centre,
     * truncated to Int. The snooze centre is used whenever dismiss is not pressed.
     */
    fun getDistanceFromPressedHandle(touchX: Float, touchY: Float): Int {
        val centerPointX = if (mDismissPress) mDismissCenter_x else mSnoozeCenter_x
        val centerPointY = if (mDismissPress) mDismissCenter_y else mSnoozeCenter_y
        val x = touchX - centerPointX
        val y = touchY - centerPointY
        // Example: centre (100,100) and touch (160,180) give sqrt(3600+6400)=100.
        return Math.sqrt((x * x + y * y).toDouble()).toInt()
    }

    /**
     * Maps the drag ratio to fading. With radius 100 and distance 50, the ratio is 0.5: the other
     * handle gets 0.25*0.4=0.1 and the text views 0.4+0.5*0.4=0.6. At distance 0, the values are
     * 0.225 and 0.85.
     */
    fun updateMovingCircle(distance: Int) {
        val target = distance.toDouble() / mTargetRadius.toDouble()
        val alpha = 0.25f * (0.9 - target)
        setAlphaToViews((0.4f + 0.5f * (0.9 - target)).toFloat())
        if (mDismissPress) {
            setClearTargetCircle(mClearTargetCircle_Dismiss, target, true)
            mSnoozeLayout.alpha = alpha.toFloat()
        } else if (mSnoozePress) {
            setClearTargetCircle(mClearTargetCircle_Snooze, target, false)
            mDismissLayout.alpha = alpha.toFloat()
        }
    }

    /**
     * Returns every view and flag to the idle state. mSwipeAnimationCount is left alone, so the
     * hint cycle carries on from where it stopped.
     */
    fun reset() {
        Logger.i(getTAG(), "reset()")
        mClearTargetCircle_Dismiss.clearInnerCircle(0.0f, mDismissPress)
        mClearTargetCircle_Snooze.clearInnerCircle(0.0f, mSnoozePress)

        mAnimationTargetCircleDismiss.visibility = View.VISIBLE
        if (mItem.isDefaultStop) {
            mAnimationTargetCircleSnooze.visibility = View.GONE
        } else {
            mAnimationTargetCircleSnooze.visibility = View.VISIBLE
        }
        mSnoozeLayout.alpha = 1.0f
        mDismissLayout.alpha = 1.0f
        setAlphaToViews(1.0f)
        mClearTargetCircle_Snooze.clearAnimation()
        mClearTargetCircle_Snooze.visibility = View.INVISIBLE
        mClearTargetCircle_Dismiss.clearAnimation()
        mClearTargetCircle_Dismiss.visibility = View.INVISIBLE
        if (mRepeatHandleAnimation == null) {
            makeHandleAnimation()
        }
        // Removing the runnable before posting keeps a single copy of the hint loop queued.
        mSwipeAnimationHandler?.removeCallbacks(mSwipeRunnable)
        mSwipeAnimationHandler?.post(mSwipeRunnable)
        mDismissPress = false
        mSnoozePress = false
        mTrackingEnable = false
        // Zeroing the count lets the next bezel tick choose a handle again.
        mWheelCount = 0

        if (!mAlertIconView.isAnimating) {
            mAlertIconView.playAnimation()
        }
    }

    /**
     * The inner radius is mTargetRadius * fraction; for example, 100 * 0.5 gives a 50 px circle.
     */
    fun setClearTargetCircle(
        clearCircleImageView: AlertClearCircleImageView, fraction: Double,
        isDismiss: Boolean
    ) {
        if (clearCircleImageView.visibility != View.VISIBLE) {
            clearCircleImageView.visibility = View.VISIBLE
        }
        clearCircleImageView.clearInnerCircle(mTargetRadius * fraction.toFloat(), isDismiss)
    }

    /**
     * The scale runs from 1 to 1.584 over 1200 ms and repeats. The fade from 0.8 to 0 starts 600
     * ms in and lasts 600 ms, so it ends with each scale cycle. The whole set starts 600 ms late.
     * AnimationSet(false) lets each child keep its own interpolator.
     */
    fun makeHandleAnimation() {
        Logger.i(getTAG(), "makeHandleAnimation")
        mRepeatHandleAnimation = AnimationSet(false)
        val scaleAnimation = ScaleAnimation(
            1.0f, 1.584f, 1.0f, 1.584f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnimation.duration = 1200
        scaleAnimation.interpolator = PathInterpolator(0.33f, 0f, 0.3f, 1f)
        scaleAnimation.repeatCount = Animation.INFINITE
        scaleAnimation.repeatMode = Animation.RESTART

        val fadeOutAnimation = AlphaAnimation(0.8f, 0.0f)
        val appearDelay = 600.toLong()
        fadeOutAnimation.startOffset = appearDelay
        fadeOutAnimation.interpolator = PathInterpolator(0.33f, 0f, 0.67f, 1f)
        fadeOutAnimation.duration = appearDelay
        fadeOutAnimation.repeatCount = Animation.INFINITE
        fadeOutAnimation.repeatMode = Animation.RESTART
        mRepeatHandleAnimation.startOffset = appearDelay

        mRepeatHandleAnimation.addAnimation(scaleAnimation)
        mRepeatHandleAnimation.addAnimation(fadeOutAnimation)
    }

    /**
     * Undoes the onCreate registrations and queued runnables, so nothing touches views after
     * destruction.
     */
    override fun onDestroy() {
        unregisterInternalReceiver()
        unregisterReceiver()
        requestSystemKeyEvents(false)
        requestQuickPanel(false)
        AlertUtils.set60fps()
        // Puts the device back to sleep only when the screen was off as the alert began.
        if (!mInitialWasScreenOn) {
            mPowerController.goToSleep(mContext)
        }
        releaseDim()

        mHandler?.removeCallbacks(mFinishWheelRunnable)
        mSwipeAnimationHandler?.removeCallbacks(mSwipeRunnable)
        super.onDestroy()
    }

    fun unregisterInternalReceiver() {
        // Skipped when the subclass never assigned a receiver.
        if (this::mInternalReceiver.isInitialized) {
            val localBroadcastManager = LocalBroadcastManager.getInstance(mContext)
            localBroadcastManager.unregisterReceiver(mInternalReceiver)
        }
    }

    /**
     * Listens only for screen-off, which AlertReceiver turns into a snooze.
     */
    fun registerReceiver() {
        mReceiver = AlertReceiver()
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        registerReceiver(mReceiver, filter)
    }

    fun unregisterReceiver() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver)
        }
    }

    /**
     * Snoozes only when the screen-off reason extra equals AlertUtils' sleep-button value. A
     * missing extra reads as -1, and other reasons are ignored.
     */
    inner class AlertReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The "null" text is used only in the log line.
            val action: String = intent?.action ?: "null"
            Logger.i(getTAG(), "onReceive action : $action")
            when (intent?.action) {
                Intent.ACTION_SCREEN_OFF -> {
                    val reason = intent!!.getIntExtra(
                        "reason", -1
                    )
                    if (reason == AlertUtils.getGoToSleepReasonSleepButtonValue(mContext)) {
                        Logger.i(getTAG(), "SCREEN_OFF by PALM TOUCH")
                        SALogging.insertSaLog(
                            SA_SCREEN_ID_ALARM_ALERT, "event0040",
                            "Palm touch"
                        )
                        finishAlarm(true)
                    }
                }
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        Logger.i(getTAG(), "dispatchKeyEvent " + event?.keyCode)
        // Any event for these keys, whatever its action, snoozes the alarm and is consumed.
        if ((event?.keyCode == KeyEvent.KEYCODE_POWER
                    || event?.keyCode == KeyEvent.KEYCODE_STEM_PRIMARY)
        ) {
            finishAlarm(true)
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    fun requestSystemKeyEvents(request: Boolean) {
        requestSystemKeyEvent(KeyEvent.KEYCODE_STEM_PRIMARY, request)
        requestSystemKeyEvent(KeyEvent.KEYCODE_POWER, request)
    }

    /**
     * Exceptions are logged and turned into false; callers here ignore the result.
     */
    fun requestSystemKeyEvent(keyCode: Int, request: Boolean): Boolean {
        return try {
            SemWindowManager.getInstance()
                .requestSystemKeyEvent(keyCode, componentName, request)
        } catch (e: Exception) {
            Logger.i(getTAG(), "Exception : $e")
            false
        }
    }

    /**
     * Posting to the content view defers the lock until the current UI message is handled. A null
     * tag throws at tag!!.
     */
    open fun acquireDim(tag: String?, timeOut: Int) {
        findViewById<View>(android.R.id.content).post {
            mPowerController.acquireDim(
                mContext, tag!!,
                timeOut
            )
        }
    }

    open fun releaseDim() {
        // The release runs 150 ms later on the calling thread's looper.
        Handler().postDelayed({
            mPowerController.releaseDim()
        }, 150)
    }

    /**
     * Sets the sweep colour and creates the main-looper handler that mSwipeRunnable re-posts
     * itself on, then runs the first pass at once.
     */
    fun startSweepAnimation() {
        mSweepView.setPaintColor(resources.getColor(R.color.alarm_bezel_cue_color))
        mSwipeAnimationHandler = Handler(Looper.getMainLooper())

        mSwipeAnimationHandler?.post(mSwipeRunnable)
    }

    /**
     * Only rotary scroll events with TalkBack off are handled. Each one adjusts mWheelCount and
     * restarts the idle timeout; other events return false.
     */
    override fun onGenericMotionEvent(event: MotionEvent?): Boolean {
        if (event != null && event.action == MotionEvent.ACTION_SCROLL && RotaryEncoderHelper.isFromRotaryEncoder(
                event
            ) && !mIsTalkBackEnabled
        ) {
            // A touch press is in progress (both conditions hold only then), so bezel input is
            // consumed without effect.
            if (mWheelCount == 0 && (mDismissPress || mSnoozePress)) {
                return true
            }

            setWheelCount(RotaryEncoderHelper.getRotaryAxisValue(event))
            if (mWheelCount != 0) {
                processMoveEventForBezel()
            } else {
                reset()
            }
            initHandler()
            return true
        }
        return false
    }

    /**
     * Creates the handler on first use. Each tick removes the pending timeout and posts a new one,
     * pushing the timeout back.
     */
    fun initHandler() {
        var handler = mHandler

        if (handler == null) {
            handler = Handler()
            mHandler = handler
        }
        handler.removeCallbacks(mFinishWheelRunnable)
        mHandler?.postDelayed(mFinishWheelRunnable, THRESHOLD_BEZEL_INPUT)
    }

    /**
     * The first tick from rest picks the handle: a negative value means dismiss, anything else
     * means snooze. Without snooze that tick selects nothing, as a touch on the snooze area does.
     * A value of exactly 0 counts as -1.
     */
    fun setWheelCount(value: Float) {
        if (mWheelCount == 0) {
            if (value < 0) {
                mDismissPress = true
            } else if (mItem.isDefaultStop) {
                return
            } else {
                mSnoozePress = true
            }
            startPressWave()
        }

        // Each event moves one step whatever its magnitude. Example: from -1, a positive tick
        // gives 0, which onGenericMotionEvent turns into reset.
        if (value > 0) {
            mWheelCount += 1
        } else {
            mWheelCount += -1
        }
    }

    /**
     * Sends one of two system UI broadcast actions carrying this activity's component name: true
     * from onCreate, false from onDestroy.
     */
    fun requestQuickPanel(disableExpand: Boolean) {
        val action =
            if (disableExpand) "com.google.android.apps.wearable.systemui.DISABLE_EXPAND_QUICK_PANEL" else "com.google.android.apps.wearable.systemui.ENABLE_EXPAND_QUICK_PANEL"
        val intent = Intent(action)
        intent.putExtra("componentName", componentName)
        sendBroadcast(intent)
    }

    companion object {
        /**
         * Milliseconds of bezel inactivity before mFinishWheelRunnable resets a partial selection.
         */
        private const val THRESHOLD_BEZEL_INPUT: Long = 1800
        /**
         * Screen id passed to every SALogging call in this class.
         */
        private const val SA_SCREEN_ID_ALARM_ALERT = "009"
    }
}
