/*
 * Drives the alarm scheduling and firing path: alarms stored through the test host, the shadow
 * alarm manager holding what enableNextAlert arms, firing or broadcasting into the receiver, and
 * the ringing service that follows. Tests run the main looper after each broadcast so the
 * receiver's work completes before the stored rows and scheduled alarms are read back. The last
 * test checks the alert-time arithmetic of AlarmItem directly.
 */
package com.samsung.android.watch.alarm.receiver

import android.app.AlarmManager
import android.content.Intent
import android.os.Looper
import com.samsung.android.watch.alarm.TestHost
import com.samsung.android.watch.alarm.TestHost.insertAlarm
import com.samsung.android.watch.alarm.TestHost.storedAlarm
import com.samsung.android.watch.alarm.model.Alarm
import com.samsung.android.watch.alarm.model.AlarmItem
import com.samsung.android.watch.alarm.model.AlarmManagerUtil
import com.samsung.android.watch.alarm.viewmodel.AlarmService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AlarmFiringTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read through a getter, so each access returns the shadow of the current alarm manager
     * service.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    /**
     * One hour in milliseconds.
     */
    private val hour = 3_600_000L

    @Before
    fun setUp() = TestHost.reset()

    @Test
    fun enableNextAlertSchedulesOnlyTheEarliestActiveAlarm() {
        val now = System.currentTimeMillis()
        insertAlarm(alert = now + 2 * hour)
        val next = insertAlarm(alert = now + hour)
        // This is the earliest of the three alarms, but it is stored with mActivate 0, so it must
        // not be the one scheduled.
        insertAlarm(alert = now + 60_000) { mActivate = 0 }
        AlarmManagerUtil.enableNextAlert(app)
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(now + hour, alarm.triggerAtTime)
        // The pending intent's saved intent targets AlarmSecurityReceiver and carries the alarm,
        // whose id is read back with readFromIntent.
        val fires = shadowOf(alarm.operation).savedIntent
        assertEquals(AlarmSecurityReceiver::class.java.name, fires.component!!.className)
        assertEquals(next, AlarmItem().apply { readFromIntent(fires) }.mId)
    }

    @Test
    fun firingAlarmIsPreSnoozedAndStartsTheRingingService() {
        val at = System.currentTimeMillis() - 5_000
        val older = insertAlarm(alert = at)
        // Both alarms share the alert time. The test expects the one with mCreateTime set to ring
        // and the other to be turned off.
        val shown = insertAlarm(alert = at) { mCreateTime = 1 }
        AlarmManagerUtil.enableNextAlert(app)
        // Only one alarm is scheduled even though two share the time, and firing it delivers the
        // broadcast to the receiver.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        shadowOf(Looper.getMainLooper()).idle()
        val service = shadowOf(app).nextStartedService
        assertEquals(AlarmService::class.java.name, service.component!!.className)
        assertEquals(shown, AlarmItem().apply { readFromIntent(service) }.mId)
        // The ringing alarm is stored with mActivate 2, one snooze counted and its alert moved
        // 300,000 ms (five minutes) later. The alarm manager now holds that same time.
        storedAlarm(shown).run { assertEquals(2, mActivate); assertEquals(1, mSnoozeDoneCount); assertEquals(at + 300_000, mAlertTime) }
        assertEquals(0, storedAlarm(older).mActivate)
        assertEquals(at + 300_000, alarms.scheduledAlarms.single().triggerAtTime)
    }

    @Test
    fun lateAlarmIsDismissedWithoutRinging() {
        // This alarm is a minute late, against five seconds in
        // firingAlarmIsPreSnoozedAndStartsTheRingingService. At this lateness the receiver is
        // expected to turn the alarm off without starting a service or re-arming anything.
        val at = System.currentTimeMillis() - 60_000
        val id = insertAlarm(alert = at)
        // Sent straight to the receiver with the alarm's bytes, in the same shape as the intent
        // the scheduled alarm delivers.
        app.sendBroadcast(Intent("com.samsung.android.watch.alarm.EXPLICIT_ALARM_ALERT")
            .setClass(app, AlarmSecurityReceiver::class.java)
            .putExtra("com.samsung.android.watch.alarm.ALARM_DATA", storedAlarm(id).getAsByteArray()))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(0, storedAlarm(id).mActivate)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun bootReArmsStoredAlarms() {
        val now = System.currentTimeMillis()
        val passed = insertAlarm(alert = now - hour)
        // Every day flag ORed together with 5 forms the repeat type, so the next alert must fall
        // within the coming day.
        val weekly = insertAlarm(0, now - hour) { mRepeatType = Alarm.REPEAT_DAYS.reduce(Int::or) or 5 }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        TestHost.idle()
        assertEquals(0, storedAlarm(passed).mActivate)
        val next = storedAlarm(weekly).mAlertTime
        assertTrue(next in now..now + 24 * hour)
        assertEquals(next, alarms.scheduledAlarms.single().triggerAtTime)
    }

    @Test
    fun alertTimeComesAtTheNextRepeatDay() {
        val now = System.currentTimeMillis()
        val before = Calendar.getInstance().apply { add(Calendar.MINUTE, -1) }
        // The clock time of one minute ago as HHMM, for example 14:05 gives 1405, so today's slot
        // has already passed.
        val time = before.get(Calendar.HOUR_OF_DAY) * 100 + before.get(Calendar.MINUTE)
        val once = AlarmItem().apply { mAlarmTime = time; setOneTimeAlarm(); mSnoozeDoneCount = 2; setActive(app) }
        // A one-time alarm whose slot has passed moves to tomorrow, 23 to 24 hours ahead, and
        // setActive resets its snooze count to 0.
        assertTrue(once.mAlertTime in now + 23 * hour..now + 24 * hour)
        assertEquals(1, once.mActivate)
        assertEquals(0, once.mSnoozeDoneCount)
        // DAY_OF_WEEK counts from 1 for Sunday, so subtracting 1 indexes REPEAT_DAYS from 0.
        val day = Alarm.REPEAT_DAYS[before.get(Calendar.DAY_OF_WEEK) - 1]
        val weekly = AlarmItem().apply { mAlarmTime = time; mRepeatType = day; setWeeklyAlarm(); setActive(app) }
        // Repeating only on today's weekday, the next alert is a week away, 167 to 168 hours
        // ahead.
        assertTrue(weekly.mAlertTime in now + 167 * hour..now + 168 * hour)
        val tomorrow = Calendar.getInstance().apply { timeInMillis = once.mAlertTime }.get(Calendar.DAY_OF_WEEK)
        // Today's and tomorrow's flags together must give the same alert as the one-time alarm:
        // tomorrow at the same time.
        val both = AlarmItem().apply { mAlarmTime = time; mRepeatType = day or Alarm.REPEAT_DAYS[tomorrow - 1] or 5; setActive(app) }
        assertEquals(once.mAlertTime, both.mAlertTime)
    }
}
