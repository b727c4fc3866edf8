/*
 * Tests the two alert screens under Robolectric: AlarmAlertActivity for watch alarms and
 * CAlarmAlertActivity for phone alarms. Each screen is opened with an alarm serialized into the
 * ALARM_DATA extra. It is then driven by rotary scroll events, power key presses or taps. The
 * tests check the stored row, the local broadcasts that stop the alert service, the messages sent
 * to the phone and the services started. Two tests instead feed AlarmSyncService the phone's
 * started and stopped messages. Every screen built through open is recorded so tearDown destroys
 * it after the test.
 */
package com.samsung.android.watch.alarm.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Message
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.google.android.gms.wearable.WearableHost
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.TestHost
import com.samsung.android.watch.alarm.TestHost.storedAlarm
import com.samsung.android.watch.alarm.model.CAlarmItemModel
import com.samsung.android.watch.alarm.sync.AlarmSyncService
import com.samsung.android.watch.alarm.viewmodel.CAlarmService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AlarmAlertActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val data = "com.samsung.android.watch.alarm.ALARM_DATA"
    /**
     * A fixed alert time five seconds before the test instance is built; the snooze check expects
     * exactly at + 300_000, so it must not be recomputed.
     */
    private val at = System.currentTimeMillis() - 5_000
    /**
     * Phone alarm 3, named Gym, at 6:15, active, with snooze on and one snooze already used, due
     * at the same fixed time.
     */
    private val phoneAlarm = CAlarmItemModel(mAlarmId = 3, mAlarmName = "Gym", mAlarmTime = 615, mActivate = 1,
        mSnoozeActive = 1, mSnoozeDoneCount = 1, mAlertTime = at)

    /**
     * Controllers built by open; tearDown destroys each one, so no screen stays alive into the
     * next test.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun tearDown() = opened.forEach { it.destroy() }

    @Before
    fun setUp() {
        // Reset must come first, because it waits for the app's start to land; quietAlerts then
        // turns off the settings that change how an alert reacts, and connecting the phone lets
        // sent messages be recorded.
        TestHost.reset()
        TestHost.quietAlerts()
        WearableHost.connectPhone(true)
    }

    /**
     * A watch alarm due at the fixed time and named Work; the snooze count decides whether
     * snoozing is still allowed (3 means no more).
     */
    private fun insert(snoozes: Int) = TestHost.insertAlarm(alert = at) { mSnoozeDoneCount = snoozes; mAlarmName = "Work" }

    /**
     * setup runs create, start and resume, so the screen reads its alarm from the extra before the
     * test touches it.
     */
    private fun <T : Activity> open(type: Class<T>, bytes: ByteArray): T =
        Robolectric.buildActivity(type, Intent(app, type).putExtra(data, bytes)).setup().also { opened.add(it) }.get()

    /**
     * Sends two identical rotary scroll events straight to onGenericMotionEvent; a negative tick
     * count turns the bezel counterclockwise and dismisses in these tests, a positive one turns it
     * clockwise.
     */
    private fun turnBezel(activity: Activity, ticks: Float) = repeat(2) {
        val coords = MotionEvent.PointerCoords().apply { setAxisValue(MotionEvent.AXIS_SCROLL, ticks) }
        activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1,
            arrayOf(MotionEvent.PointerProperties()), arrayOf(coords), 0, 0, 1f, 1f, 0, 0,
            InputDevice.SOURCE_ROTARY_ENCODER, 0))
    }

    /**
     * Only a key-down is dispatched; in these tests that alone snoozes or dismisses.
     */
    private fun pressPower(activity: Activity) =
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER))

    /**
     * Runs main-looper work due within 500 ms of looper time, with no real sleep, unlike
     * TestHost.idle.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    @Test
    fun bezelTurnDismissesTheWatchAlarm() {
        val id = insert(0)
        val stops = TestHost.listen("com.samsung.android.watch.alarm.ACTION_LOCAL_ALARM_STOP_ALERT_SERVICE")
        val screen = open(AlarmAlertActivity::class.java, storedAlarm(id).getAsByteArray())
        // A counterclockwise turn must set the row inactive, send exactly one stop broadcast and
        // finish the screen.
        turnBezel(screen, -1f)
        idle()
        assertEquals(0, storedAlarm(id).mActivate)
        assertEquals(1, stops.size)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun powerKeySnoozesUntilTheFourthSnoozeDismisses() {
        val first = insert(0)
        pressPower(open(AlarmAlertActivity::class.java, storedAlarm(first).getAsByteArray()))
        // The snooze marks the row with active 2, raises the done count from 0 to 1 and moves the
        // alert five minutes on: at + 300 000 ms.
        storedAlarm(first).run { assertEquals(2, mActivate); assertEquals(1, mSnoozeDoneCount); assertEquals(at + 300_000, mAlertTime) }
        // An alarm that has already snoozed three times hides the snooze handle, so its power key
        // dismisses (active 0) instead of snoozing.
        val last = insert(3)
        val screen = open(AlarmAlertActivity::class.java, storedAlarm(last).getAsByteArray())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.snooze_layout).visibility)
        // Without a snooze handle, a clockwise bezel turn selects nothing.
        turnBezel(screen, 1f)
        idle()
        assertFalse(screen.isFinishing)
        pressPower(screen)
        assertEquals(0, storedAlarm(last).mActivate)
    }

    /** The idle loop's runs waiting on the main looper. */
    private fun idleLoops() = generateSequence(ReflectionHelpers.getField<Message?>(Looper.getMainLooper().queue, "mMessages")) {
        // Walks the main looper's pending message chain by reflection (mMessages, then each next)
        // and counts messages whose callback class name contains mSwipeRunnable.
        ReflectionHelpers.getField(it, "next") }.count { it.callback?.javaClass?.name?.contains("mSwipeRunnable") == true }

    @Test
    fun idleLoopRunsOnceAndEndsWithTheScreen() {
        // Three down-up taps each reset the screen; after idling, exactly one pending run is
        // expected, and destroying the screen must remove it.
        val screen = Robolectric.buildActivity(AlarmAlertActivity::class.java, Intent(app, AlarmAlertActivity::class.java)
            .putExtra(data, storedAlarm(insert(0)).getAsByteArray())).setup()
        // Taps outside the handles reset the screen, which restarts the idle loop.
        repeat(3) { listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            screen.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0)) } }
        idle()
        assertEquals(1, idleLoops())
        screen.destroy()
        assertEquals(0, idleLoops())
    }

    @Test
    fun phoneStartedAlarmStartsThePhoneAlarmService() {
        val sync = Robolectric.buildService(AlarmSyncService::class.java).create().get()
        // The alarm travels as a JSON string inside the message's alarmItem field, beside a
        // wearingState flag.
        val item = CAlarmItemModel(3, "Gym", 615, 1, 1, at, 5, 3, 1, mCurrentTime = at).toJSON()
        val message = JSONObject().put("alarmItem", item.toString()).put("wearingState", false)
        sync.onMessageReceived(WearableHost.messageToWatch("/c_alarm/started", message.toString().toByteArray()))
        val started = shadowOf(app).nextStartedService
        assertEquals(CAlarmService::class.java.name, started.component!!.className)
        // The default passed is true, so this passes only if the extra is present and false.
        assertFalse(started.getBooleanExtra("com.samsung.android.watch.alarm.WEARING_STATE", true))
        assertEquals("Gym", CAlarmItemModel().apply { readFromIntent(started) }.mAlarmName)
    }

    @Test
    fun phoneAlarmScreenTellsThePhoneToSnoozeOrDismiss() {
        val stops = TestHost.listen("com.samsung.android.watch.alarm.C_ACTION_LOCAL_ALARM_STOP_ALERT_SERVICE")
        // The first screen is snoozed with the power key and the second dismissed with the bezel;
        // the phone must receive snooze then dismiss, in that order, plus one stop broadcast each.
        val snoozed = open(CAlarmAlertActivity::class.java, phoneAlarm.getAsByteArray())
        pressPower(snoozed)
        turnBezel(open(CAlarmAlertActivity::class.java, phoneAlarm.getAsByteArray()), -1f)
        TestHost.idle()
        assertEquals(listOf("/w_alarm/snooze", "/w_alarm/dismiss"), TestHost.sent().map { it.first })
        assertEquals(2, stops.size)
        assertTrue(snoozed.isFinishing)
    }

    @Test
    fun phoneStoppedAlarmClosesScreenAndServiceSilently() {
        val ringing = Intent(app, CAlarmService::class.java).putExtra(data, phoneAlarm.getAsByteArray())
        // The phone alarm service is created and started with the alarm, as if it were ringing,
        // before the stop message arrives.
        val ringer = Robolectric.buildService(CAlarmService::class.java, ringing).create().startCommand(0, 1)
        val service = ringer.get()
        val screen = open(CAlarmAlertActivity::class.java, phoneAlarm.getAsByteArray())
        val sync = Robolectric.buildService(AlarmSyncService::class.java).create().get()
        // A stop from the phone carries an empty payload; the screen and service must both close
        // without sending anything back to the phone.
        sync.onMessageReceived(WearableHost.messageToWatch("/c_alarm/stopped", ByteArray(0)))
        TestHost.idle()
        assertTrue(screen.isFinishing)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(TestHost.sent().isEmpty())
        ringer.destroy()
    }
}
