/*
 * Starts the two ringing services, one for watch alarms and one for phone alarms, as Robolectric
 * services with the alarm packed into the start intent. The tests check foreground state, the
 * alert screen each opens, vibration, the timeout, shake dismissal and the stop on losing the
 * phone. quietAlerts in setUp and the destroy of every started controller after each test keep one
 * test's ringing from reaching the next. Outcomes are seen through shadows and through local
 * broadcasts collected by TestHost.listen.
 */
package com.samsung.android.watch.alarm.viewmodel

import android.content.Intent
import android.hardware.SensorManager
import android.os.Looper
import android.os.Vibrator
import android.provider.Settings
import com.google.android.gms.wearable.WearableHost
import com.samsung.android.smartgesturesdk.SmartGestureSdk
import com.samsung.android.smartgesturesdk.SmartGestureType
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.TestHost
import com.samsung.android.watch.alarm.TestHost.listen
import com.samsung.android.watch.alarm.activity.AlarmAlertActivity
import com.samsung.android.watch.alarm.activity.CAlarmAlertActivity
import com.samsung.android.watch.alarm.model.AlarmItem
import com.samsung.android.watch.alarm.model.AlarmItemBase
import com.samsung.android.watch.alarm.model.CAlarmItemModel
import com.samsung.android.watch.alarm.sync.AlarmSyncService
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AlarmServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val data = "com.samsung.android.watch.alarm.ALARM_DATA"
    /**
     * Taken when the test instance is built, so both alarms are due at the moment each test
     * starts.
     */
    private val now = System.currentTimeMillis()
    private val watchAlarm = AlarmItem().apply { mId = 7; mAlarmTime = 730; mAlertTime = now; mActivate = 1; mFeatureMask = 3 }
    private val phoneAlarm = CAlarmItemModel(mAlarmId = 3, mAlarmTime = 615, mActivate = 1, mSnoozeActive = 1,
        mSnoozeDoneCount = 1, mAlertTime = now)

    @Before
    fun setUp() {
        TestHost.reset()
        TestHost.quietAlerts()
    }

    /**
     * Controllers of the services started by ring, destroyed after each test.
     */
    private val running = mutableListOf<ServiceController<*>>()

    @After
    fun tearDown() = running.forEach { it.destroy() }

    private fun <T : AlarmServiceBase> ring(type: Class<T>, item: AlarmItemBase): T =
        Robolectric.buildService(type, Intent(app, type).putExtra(data, item.getAsByteArray()))
            .create().startCommand(0, 1).also { running.add(it) }.get()

    @Test
    fun watchAlarmRingsInTheForegroundAndOpensItsScreen() {
        val service = ring(AlarmService::class.java, watchAlarm)
        // The foreground notification id the watch service is expected to post; the phone service
        // uses a different one.
        assertEquals(268439552, shadowOf(service).lastForegroundNotificationId)
        val screen = shadowOf(app).nextStartedActivity
        assertEquals(AlarmAlertActivity::class.java.name, screen.component!!.className)
        assertEquals(7, AlarmItem().apply { readFromIntent(screen) }.mId)
        val vibrator = shadowOf(service.getSystemService(Vibrator::class.java))
        assertTrue(vibrator.isVibrating)
        val timedOut = listen("com.samsung.android.watch.alarm.ACTION_LOCAL_ALARM_FINISH_ALERT_ACTIVITY")
        // Within 59 seconds the ring times out: one finish broadcast is sent, vibration stops and
        // the service stops itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertEquals(1, timedOut.size)
        assertFalse(vibrator.isVibrating)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun shakeDismissesTheRingingAlarm() {
        // Gesture dismissal must be switched on in global settings for the shake to count.
        Settings.Global.putInt(app.contentResolver, "setting_gesture_dismiss_on", 1)
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        // The wake-up sensor is added before the service starts, so the listener the service
        // registers is in place to receive the event sent next.
        val sensor = ShadowSensor.newInstance(69659).also { shadowOf(it).setWakeUpFlag(true) }
        sensors.addSensor(sensor)
        val dismissed = listen("com.samsung.android.watch.alarm.ACTION_ALARM_COMMON_STOP_ALERT_AND_SERVICE")
        val service = ring(AlarmService::class.java, watchAlarm)
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(1f)).build())
        // The gesture report is expected to return 1.
        assertEquals(1, SmartGestureSdk.reportGesture(SmartGestureType.SHAKE))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, dismissed.size)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun ringingNotificationReopensTheAlertScreen() {
        val notification = NotificationHelper.makeNotify(app, phoneAlarm)
        // The ringing notification goes on the firing channel, with the alarm text as its title.
        assertEquals("notification_channel_firing_alarm_and_timer", notification.channelId)
        assertEquals(app.getString(R.string.alarm_text), notification.extras.getString("android.title"))
        // Tapping the notification reopens CAlarmAlertActivity for the same alarm, id 3.
        val reopen = shadowOf(notification.contentIntent).savedIntent
        assertEquals(CAlarmAlertActivity::class.java.name, reopen.component!!.className)
        assertEquals(3, CAlarmItemModel().apply { readFromIntent(reopen) }.mAlarmId)
    }

    @Test
    fun phoneAlarmRingsInTheForegroundAndOpensItsScreen() {
        val service = ring(CAlarmService::class.java, phoneAlarm)
        assertEquals(268439568, shadowOf(service).lastForegroundNotificationId)
        assertEquals(CAlarmAlertActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun lostConnectionStopsThePhoneAlarm() {
        WearableHost.connectPhone(true)
        val sync = Robolectric.buildService(AlarmSyncService::class.java).create().get()
        // Marks the phone reachable first, so the later false report turns reachability off.
        sync.onCapabilityChanged(WearableHost.setPhoneCapability("/c_alarm/capability", true))
        val service = ring(CAlarmService::class.java, phoneAlarm)
        val finished = listen("com.samsung.android.watch.alarm.C_ACTION_LOCAL_ALARM_FINISH_ALERT_ACTIVITY")
        WearableHost.disconnectPhone()
        sync.onCapabilityChanged(WearableHost.setPhoneCapability("/c_alarm/capability", false))
        shadowOf(Looper.getMainLooper()).idle()
        // Losing the phone ends the phone alarm's alert screen and stops the service.
        assertEquals(1, finished.size)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
