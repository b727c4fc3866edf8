/*
 * Tests for the assistant action handlers. Each action runs through `Sbixby.runAction` with string
 * parameters, the main looper is drained, and the JSON answer is parsed. Alarms are created
 * through `TestHost.addAlarm` and read back with `AlarmDataHandler`, so results are checked
 * against stored and scheduled state. Stop requests that actions send over
 * `LocalBroadcastManager`, for both the regular and the C action, are collected in `stops` in
 * arrival order. This lets the dismiss and snooze test check which stops were sent and in what
 * sequence.
 */
package com.samsung.android.watch.alarm.bixby

import android.app.AlarmManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.samsung.android.sdk.bixby2.Sbixby
import com.samsung.android.watch.alarm.TestHost
import com.samsung.android.watch.alarm.TestHost.addAlarm
import com.samsung.android.watch.alarm.activity.AlarmMainActivity
import com.samsung.android.watch.alarm.model.AlarmDataHandler
import com.samsung.android.watch.alarm.model.AlarmItemBase
import com.samsung.android.watch.alarm.model.CAlarmItemModel
import com.samsung.android.watch.alarm.viewmodel.AlarmService
import com.samsung.android.watch.alarm.viewmodel.CAlarmService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BixbyActionHandlerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled by the receiver registered in `setUp`; it grows across the whole test.
     */
    private val stops = ArrayList<Intent>()

    @Before
    fun setUp() {
        TestHost.reset()
        TestHost.quietAlerts()
        val filter = IntentFilter("com.samsung.android.watch.alarm.ACTION_ALARM_BIXBY_STOP_ALERT_AND_SERVICE")
        filter.addAction("com.samsung.android.watch.alarm.C_ACTION_ALARM_BIXBY_STOP_ALERT_AND_SERVICE")
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { stops.add(intent) }
        }, filter)
    }

    /**
     * Idling the main looper lets work posted by the action finish before the caller inspects
     * stored alarms. A null answer fails the test through `!!`.
     */
    private fun bixby(action: String, vararg params: Pair<String, String>): JSONObject {
        val answer = Sbixby.getInstance().runAction(action, Bundle().apply { params.forEach { putString(it.first, it.second) } })
        shadowOf(Looper.getMainLooper()).idle()
        return JSONObject(answer!!)
    }

    /** Millis read in UTC for hh:mm, as the assistant sends times. */
    private fun time(h: Int, m: Int) = ((h * 60L + m) * 60_000).toString()

    @Test
    fun everyActionIsRegisteredAtAppStart() {
        listOf("SetAlarm", "FindAlarms", "EnableAlarms", "DisableAlarms", "EditAlarm", "DeleteAlarms",
            "DismissAlarm", "SnoozeAlarm", "OpenAlarms", "ShowUpcomingAlarm").forEach {
            // Each of the ten actions must give a non-null answer even with an empty bundle. The
            // action name serves as the failure message.
            assertNotNull(it, Sbixby.getInstance().runAction(it, Bundle()))
        }
    }

    @Test
    fun setAlarmSavesAndSchedulesIt() {
        val answer = bixby("SetAlarm", "time" to time(6, 45), "is12HourFormat" to "false")
        assertEquals(1, answer.getInt("result"))
        val id = answer.getJSONArray("alarms").getJSONObject(0).getInt("id")
        val saved = AlarmDataHandler.getAlarm(app, id)!!
        assertEquals(645, saved.mAlarmTime)
        // The alert time stored for the new alarm must match the trigger time of the next alarm
        // scheduled with `AlarmManager`.
        assertEquals(saved.mAlertTime, shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!.triggerAtTime)
        // An afternoon time keeps its hour when the watch shows 12-hour time.
        val pm = bixby("SetAlarm", "time" to time(19, 30), "is12HourFormat" to "true").getJSONArray("alarms").getJSONObject(0)
        assertEquals(1930, AlarmDataHandler.getAlarm(app, pm.getInt("id"))!!.mAlarmTime)
    }

    @Test
    fun setAlarmAnswersSameFarAndFull() {
        bixby("SetAlarm", "time" to time(6, 45))
        // Result codes: 2 when an alarm at that time already exists, and 4 for a date three days
        // ahead.
        assertEquals(2, bixby("SetAlarm", "time" to time(6, 45)).getInt("result"))
        val inThreeDays = (System.currentTimeMillis() + 3 * 86_400_000L).toString()
        assertEquals(4, bixby("SetAlarm", "time" to time(6, 45), "date" to inThreeDays).getInt("result"))
        // 1 alarm plus these 19 makes 20. The next request is refused with -2, and the count stays
        // 20, which also proves the answers 2 and 4 added nothing.
        repeat(19) { addAlarm(100 + it) }
        assertEquals(-2, bixby("SetAlarm", "time" to time(9, 0)).getInt("result"))
        assertEquals(20, AlarmDataHandler.getAlarmCount(app))
    }

    @Test
    fun weeklyAlarmIsSetAndFoundByItsDays() {
        // Days are numbered so that 2 is Monday and 6 is Friday, as the returned names show.
        val alarm = bixby("SetAlarm", "time" to time(7, 0), "repeatDays" to "2, 6").getJSONArray("alarms").getJSONObject(0)
        assertEquals(true, alarm.getBoolean("isRepeat"))
        assertEquals("""[{"day":"Monday"},{"day":"Friday"}]""", alarm.getJSONArray("repeatDays").toString())
        assertEquals(alarm.getInt("id"), bixby("FindAlarms", "repeatDays" to "6").getJSONArray("result").getInt(0))
        // No alarm repeats on day 4, so the first id is -2000.
        assertEquals(-2000, bixby("FindAlarms", "repeatDays" to "4").getJSONArray("result").getInt(0))
    }

    @Test
    fun editAlarmChangesItsTime() {
        val id = addAlarm(700)
        assertEquals(1, bixby("EditAlarm", "alarmId" to "$id", "time" to time(8, 10)).getInt("result"))
        assertEquals(810, AlarmDataHandler.getAlarm(app, id)!!.mAlarmTime)
    }

    @Test
    fun findAlarmsByTime() {
        // With no alarms at all the first id is -1000. Once alarms exist but none match, it is
        // -2000.
        assertEquals(-1000, bixby("FindAlarms", "fromTime" to time(6, 45)).getJSONArray("result").getInt(0))
        addAlarm(2000)
        val id = addAlarm(645)
        assertEquals(id, bixby("FindAlarms", "fromTime" to time(6, 45)).getJSONArray("result").getInt(0))
        assertEquals(-2000, bixby("FindAlarms", "fromTime" to time(5, 0)).getJSONArray("result").getInt(0))
        // An 8 o'clock without AM or PM, sent as 20:00, looks at both 8:00 and 20:00.
        assertEquals(listOf(2000), bixby("FindAlarms", "isAmbiguousAmPm" to "True", "fromTime" to time(20, 0))
            .getJSONArray("result").let { ids -> List(ids.length()) { AlarmDataHandler.getAlarm(app, ids.getInt(it))!!.mAlarmTime } })
    }

    @Test
    fun disableAndEnableAlarms() {
        val id = addAlarm(1230)
        // Result counts the alarms actually changed, so disabling an already disabled alarm
        // returns 0.
        assertEquals(1, bixby("DisableAlarms", "alarmIds" to "$id").getInt("result"))
        assertEquals(0, AlarmDataHandler.getAlarm(app, id)!!.mActivate)
        assertEquals(0, bixby("DisableAlarms", "alarmIds" to "$id").getInt("result"))
        assertEquals(1, bixby("EnableAlarms", "alarmIds" to "$id").getInt("result"))
        assertEquals(1, AlarmDataHandler.getAlarm(app, id)!!.mActivate)
    }

    @Test
    fun deleteAlarms() {
        val ids = listOf(addAlarm(1000), addAlarm(1100))
        val kept = addAlarm(1200)
        // Ids are joined with ", ". The result 2 is the number deleted, and only the third alarm
        // remains.
        assertEquals(2, bixby("DeleteAlarms", "alarmIds" to ids.joinToString(", ")).getInt("result"))
        assertEquals(listOf(kept), AlarmDataHandler.getAllAlarms(app).map { it.mId })
    }

    /** Rings item as its alert service does when started with it, runs body, then stops the service. */
    private fun ringing(service: Class<out Service>, item: AlarmItemBase, body: () -> Unit) {
        // The service is created and started once, with flags 0 and start id 1, so it rings the
        // given item.
        val started = Robolectric.buildService(service, Intent(app, service)
            .putExtra("com.samsung.android.watch.alarm.ALARM_DATA", item.getAsByteArray())).create().startCommand(0, 1)
        // `finally` destroys the service even when an assertion fails, so the next ring starts
        // fresh.
        try { body() } finally { started.destroy() }
    }

    @Test
    fun dismissAndSnoozeStopWhatRings() {
        // Nothing is ringing yet, so dismiss returns 0.
        assertEquals(0, bixby("DismissAlarm").getInt("result"))
        ringing(AlarmService::class.java, AlarmDataHandler.getAlarm(app, addAlarm(600))!!) {
            assertEquals(1, bixby("DismissAlarm").getInt("result"))
            assertEquals(1, bixby("SnoozeAlarm").getInt("result"))
        }
        // An alarm created with three snoozes already used cannot be snoozed again, so the answer
        // is -1.
        ringing(AlarmService::class.java, AlarmDataHandler.getAlarm(app, addAlarm(610, snoozes = 3))!!) {
            assertEquals(-1, bixby("SnoozeAlarm").getInt("result"))
        }
        // A ringing `CAlarmService` makes dismiss answer 2 instead of 1.
        ringing(CAlarmService::class.java, CAlarmItemModel().apply { mAlarmId = 4 }) {
            assertEquals(2, bixby("DismissAlarm").getInt("result"))
        }
        // Four stops are recorded, in order. The last one, from the `CAlarmService` ring, uses the
        // C action.
        assertEquals(listOf(true, false, true, true), stops.map { it.getBooleanExtra("nDismiss", false) })
        assertEquals("com.samsung.android.watch.alarm.C_ACTION_ALARM_BIXBY_STOP_ALERT_AND_SERVICE", stops.last().action)
    }

    @Test
    fun showUpcomingAlarm() {
        // The answers distinguish having no alarms, having only disabled alarms, and having an
        // enabled one, which is returned by id.
        assertEquals("NoAlarmExist", bixby("ShowUpcomingAlarm").getString("result"))
        addAlarm(2359).let { bixby("DisableAlarms", "alarmIds" to "$it") }
        assertEquals("NoUpcomingAlarms", bixby("ShowUpcomingAlarm").getString("result"))
        val id = addAlarm(2358)
        val answer = bixby("ShowUpcomingAlarm")
        assertEquals("success", answer.getString("result"))
        assertEquals(id, answer.getJSONArray("alarms").getJSONObject(0).getInt("id"))
    }

    @Test
    fun openAlarmsStartsList() {
        // Opening alarms answers 1 and starts the main list activity from the application context.
        assertEquals(1, bixby("OpenAlarms").getInt("result"))
        assertEquals(AlarmMainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
