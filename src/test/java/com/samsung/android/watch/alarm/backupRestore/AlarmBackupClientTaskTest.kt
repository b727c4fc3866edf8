/*
 * Tests for the cloud backup client tasks. Each test runs `prepare`, then `getKeyMap`/`getData` or
 * `setData`, then `complete`, and checks `AlarmProvider` rows and the restore broadcast. Alarms
 * are inserted through `TestHost.insertAlarm`, and rows are read back straight from the content
 * provider, so the assertions see what the task actually stored.
 */
package com.samsung.android.watch.alarm.backupRestore

import android.app.AlarmManager
import android.content.Context
import com.samsung.android.scloud.lib.storage.data.MultipleDataSet
import com.samsung.android.watch.alarm.TestHost
import com.samsung.android.watch.alarm.provider.AlarmProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlarmBackupClientTaskTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestHost.reset()

    /**
     * Each alarm gets a sound URI built from its time plus fixed vibration, feature-mask and tone
     * values, so exported fields can be matched per alarm.
     */
    private fun insert(time: Int, name: String) = TestHost.insertAlarm(time) {
        mSoundUri = "content://tone/$time"; mAlarmName = name; mVibrationPattern = 3; mFeatureMask = 1; mAlarmSoundTone = 2
    }

    /** Rows as "alarmtime/featuremask/repeattype/active", in id order. */
    private fun rows() = app.contentResolver.query(AlarmProvider.CONTENT_URI, null, null, null, "_id")!!.use { c ->
        generateSequence { if (c.moveToNext()) listOf(4, 10, 5, 1).joinToString("/") { c.getString(it) } else null }.toList()
    }

    /**
     * Looks for the restore broadcast aimed at this app's own package among every broadcast
     * recorded so far.
     */
    private fun restored(): Boolean = shadowOf(app).broadcastIntents.any {
        it.action == "com.samsung.android.watch.alarm.SCLOUD_RESTORE_ALARM" && it.`package` == app.packageName
    }

    @Test
    fun backupExportsEachAlarmByKeyWithoutName() {
        insert(730, "Gym")
        insert(800, "Work")
        val task = AlarmBackupClientTask()
        assertEquals(AlarmBackupClientTask.SUCCESS, task.prepare(app, "Backup"))
        val keys = task.getKeyMap(app)!!.keys.toMutableList()
        val data = task.getData(app, keys)
        task.complete(app, "Backup")
        // Keys are the row ids "1" and "2", so `data[1]` is the 800 alarm.
        assertEquals(listOf("1", "2"), data.map { it.key })
        val record = data[1].record
        assertEquals(listOf(800, 3, 1, 2), listOf("alarm_time", "vibration_pattern", "feature_mask", "alarm_sound_tone").map { record.getInt(it) })
        assertEquals("content://tone/800", record.getString("sound_uri"))
        // The alarm name is left out of the backup record, and a backup never sends the restore
        // broadcast.
        assertFalse(record.has("name"))
        assertFalse(restored())
    }

    @Test
    fun restoreReplacesAlarmsKeepsTwentyAndReschedules() {
        insert(730, "Old")
        // The alert time is an hour ahead, so rescheduling after restore has a future alarm to
        // set.
        val record = JSONObject().put("activate", 1).put("create_time", 1L).put("alert_time", System.currentTimeMillis() + 3_600_000).put("repeat_type", 1)
            .put("alarm_time", 900).put("snooze_done", 0).put("sound_uri", "").put("vibration_pattern", 0)
            .put("feature_mask", 3).put("alarm_sound_tone", 0)
        val task = AlarmBackupClientTask()
        task.prepare(app, "Restore")
        // 21 records are offered but only 20 rows remain. The existing 730 alarm is replaced
        // rather than kept.
        assertTrue(task.setData(app, List(21) { MultipleDataSet("$it", 0L, record) }))
        task.complete(app, "Restore")
        TestHost.idle()
        assertEquals(List(20) { "900/3/1/1" }, rows())
        assertTrue(restored())
        val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        assertNotNull(shadowOf(alarmManager).nextScheduledAlarm)
    }

    @Test
    fun tizenRestoreParsesRecord() {
        // The expected row is 730 for hour 7 and minute 30, with feature mask 6, repeat type 1 and
        // active 1.
        val record = JSONObject("""{"hour":7,"min":30,"enable":1,"public_holiday_setting_enabled":1,
            "repeat_weekly":0,"type":2,"alarm_mgr_id":5,"stime":1000,"count":0}""")
        val task = AlarmTizenBackupClientTask()
        task.prepare(app, "Restore")
        assertTrue(task.setData(app, listOf(MultipleDataSet("5", 0L, record))))
        task.complete(app, "Restore")
        assertEquals(listOf("730/6/1/1"), rows())
        assertTrue(restored())
    }
}
