/*
 * Tests AlarmEditActivity, which is opened by an intent whose type is create_alarm or edit_alarm
 * and whose alarm_id extra names the row (-1 for a new alarm). The tests set the time picker, move
 * between pages and feed results from the sound, vibration and holiday screens through
 * receiveResult. They then press save, delete or next. Results are read back from AlarmProvider
 * rows, AlarmManager's scheduled alarms, the ConfirmationActivity message and messages sent to the
 * phone. Save also covers duplicates: it refuses an active duplicate, reactivates an inactive one
 * and merges an edited row into an existing one.
 */
package com.samsung.android.watch.alarm.activity

import android.app.Activity
import android.app.AlarmManager
import android.content.ContentValues
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.widget.TextView
import androidx.wear.activity.ConfirmationActivity
import com.google.android.gms.wearable.WearableHost
import com.samsung.android.feature.SemCscFeature
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.TestHost
import com.samsung.android.watch.alarm.TestHost.click
import com.samsung.android.watch.alarm.TestHost.picker
import com.samsung.android.watch.alarm.model.AlarmItem
import com.samsung.android.watch.alarm.model.ChinaHolidayPreference
import com.samsung.android.watch.alarm.provider.AlarmProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AlarmEditActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestHost.reset()

    /**
     * Stores a row at time HHMM (830 is 8:30) with the given repeat type, default 1, with feature
     * mask 3 and sound tone -1; returns its id.
     */
    private fun insert(time: Int, repeat: Int = 1, active: Int = 1): Int = AlarmProvider.getId(
        app.contentResolver.insert(AlarmProvider.CONTENT_URI, AlarmItem().apply {
            mActivate = active; mAlarmTime = time; mRepeatType = repeat; mFeatureMask = 3; mAlarmSoundTone = -1
        }.contentValues)).toInt()

    /**
     * Idles after setup so the alarm loaded in the background reaches the picker before the test
     * reads it.
     */
    private fun open(type: String, id: Int = -1): AlarmEditActivity = Robolectric.buildActivity(
        AlarmEditActivity::class.java, Intent().setType(type).putExtra("alarm_id", id)).setup().get()
        .also { TestHost.idle() }

    /**
     * Rows ordered by _id, each as [_id, active, alarmtime, repeattype, featuremask]; tests index
     * into that order.
     */
    private fun rows(where: String? = null): List<List<Int>> =
        app.contentResolver.query(AlarmProvider.CONTENT_URI, null, where, null, "_id")!!.use { c ->
            List(c.count) { c.moveToPosition(it); listOf("_id", "active", "alarmtime", "repeattype", "featuremask")
                .map { n -> c.getInt(c.getColumnIndexOrThrow(n)) } }
        }

    /**
     * In these tests this button reads Delete while the picker matches the stored time and Next
     * once the time differs.
     */
    private fun Activity.button() = (picker().timePickerButton as TextView)

    /** Creates an alarm at [hour]:00 through the editor and returns the confirmation message. */
    private fun saveNew(hour: Int): String? {
        // A new alarm starts at 6:00, so only the hour is set and the saved time is hour * 100 (7
        // gives 700).
        val editor = open("create_alarm")
        editor.picker().hour = hour
        editor.click(R.id.set_options_save)
        assertTrue(editor.isFinishing)
        val shown = shadowOf(editor).nextStartedActivity
        assertEquals(ConfirmationActivity::class.java.name, shown.component!!.className)
        // The message may be null; callers decide whether to assert on it.
        return shown.getStringExtra(ConfirmationActivity.EXTRA_MESSAGE)
    }

    @Test
    fun opensStoredAlarmOrNewOneAtSix() {
        val id = insert(830)
        val edit = open("edit_alarm", id)
        // Stored 830 is shown as hour 8, minute 30.
        assertEquals(8 to 30, edit.picker().hour to edit.picker().minute)
        assertEquals(app.getString(R.string.delete_text), edit.button().text)
        val create = open("create_alarm")
        assertEquals(6 to 0, create.picker().hour to create.picker().minute)
        assertEquals(app.getString(R.string.next_text), create.button().text)
    }

    @Test
    fun recreatedEditorSavesThroughItsNewPages() {
        val id = insert(830)
        // The activity is recreated before any edit, so the page switches and the save run on the
        // views built after recreation; 9 o'clock with the stored 30 minutes saves 930.
        val editor = Robolectric.buildActivity(AlarmEditActivity::class.java,
            Intent().setType("edit_alarm").putExtra("alarm_id", id)).setup().recreate().get().also { TestHost.idle() }
        editor.picker().hour = 9
        editor.mViewPager.currentItem = 2
        editor.mViewPager.currentItem = 0
        editor.click(R.id.set_options_save)
        assertEquals(930, rows().single()[2])
    }

    @Test
    fun setTimeStagesItAndSwitchesDeleteToNext() {
        val edit = open("edit_alarm", insert(830))
        edit.picker().hour = 9
        // Changing the picker stages the new time in the view model at once, before any save.
        assertEquals(930, edit.mItemViewModel.item.mAlarmTime)
        assertEquals(app.getString(R.string.next_text), edit.button().text)
        // Going back to the stored 8:30 turns the button back to Delete.
        edit.picker().hour = 8
        assertEquals(app.getString(R.string.delete_text), edit.button().text)
    }

    @Test
    fun deleteFromEditorRemovesRow() {
        val keep = insert(700)
        val edit = open("edit_alarm", insert(830))
        // Only the edited row goes; the other alarm is kept and the editor finishes.
        edit.button().performClick()
        TestHost.idle()
        assertEquals(listOf(keep), rows().map { it[0] })
        assertTrue(edit.isFinishing)
    }

    @Test
    fun repeatPageSavesWeeklyAlarmAndSchedulesIt() {
        val editor = open("create_alarm")
        editor.picker().hour = 7
        editor.click(R.id.repeat_0)
        editor.click(R.id.repeat_6)
        // Next on the repeat page saves and schedules by itself, with no press on the save button.
        editor.click(R.id.repeat_day_next)
        // repeat_0 and repeat_6 are the first and last days of the locale's week (Sunday, Saturday).
        assertEquals(listOf(1, 700, 0x10000015), rows().single().subList(1, 4))
        assertTrue(editor.isFinishing)
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm
        assertTrue(alarm != null)
    }

    @Test
    fun soundAndVibrationPickerResultsAreSaved() {
        val editor = open("create_alarm")
        editor.click(R.id.sound_box)
        val soundRequest = shadowOf(editor).nextStartedActivity
        assertEquals(AlarmSoundActivity::class.java.name, soundRequest.component!!.className)
        val tone = Uri.parse("content://media/internal/audio/media/7")
        // A successful pick with sound on, a tone URI and a title shows the title under the sound
        // option.
        shadowOf(editor).receiveResult(soundRequest, Activity.RESULT_OK, Intent()
            .putExtra("alarm_sound_on", true).putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone)
            .putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Bell"))
        assertEquals("Bell", editor.findViewById<TextView>(R.id.sound_subtext).text)
        // Mute: the picker returns no URI, and the tone chosen before is kept.
        editor.click(R.id.sound_box)
        shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivity, Activity.RESULT_OK, Intent().putExtra("alarm_sound_on", false))
        editor.click(R.id.vib_box)
        val vibRequest = shadowOf(editor).nextStartedActivity
        assertEquals(AlarmVibrationActivity::class.java.name, vibRequest.component!!.className)
        shadowOf(editor).receiveResult(vibRequest, Activity.RESULT_OK, Intent()
            .putExtra("alarm_vibration_on", false).putExtra("alarm_vibration_pattern", 50035))
        // Both options read mute, yet the saved row keeps the earlier tone URI and has feature
        // mask 0.
        assertEquals(app.getString(R.string.mute_text), editor.findViewById<TextView>(R.id.sound_subtext).text)
        assertEquals(app.getString(R.string.mute_text), editor.findViewById<TextView>(R.id.vib_subtext).text)
        editor.click(R.id.set_options_save)
        val row = app.contentResolver.query(AlarmProvider.CONTENT_URI, null, null, null, null)!!
            .use { it.moveToFirst(); it.getString(it.getColumnIndexOrThrow("alarmuri")) to it.getInt(it.getColumnIndexOrThrow("featuremask")) }
        assertEquals(tone.toString() to 0, row)
    }

    @Test
    fun holidayResultSetsFeatureMaskBits() {
        // With this CSC feature on, the header opens the holiday screen.
        SemCscFeature.getInstance().set("CscFeature_Clock_SupportAlarmSubstituteHolidayMenu", "true")
        val edit = open("edit_alarm", insert(830, 0x1000005))
        edit.click(R.id.set_options_header)
        val request = shadowOf(edit).nextStartedActivity
        assertEquals(AlarmHolidayActivity::class.java.name, request.component!!.className)
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra("alarm_holiday_active", true).putExtra("alarm_substitute_holiday", true))
        edit.click(R.id.set_options_save)
        // The two true holiday results add bits 4 and 8 to the stored mask 3, giving 15.
        assertEquals(3 or 4 or 8, rows().single()[4])
    }

    @Test
    fun saveInsertsRowSchedulesAndConfirms() {
        saveNew(7)
        // No repeat day: a one-time alarm (repeat type 0x1).
        assertEquals(listOf(1, 700, 1), rows().single().subList(1, 4))
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm
        assertTrue(alarm != null)
    }

    @Test
    fun sameAlarmIsRefusedAndDuplicateIsMergedIntoExistingRow() {
        saveNew(7)
        val id = rows().single()[0]
        // The same active alarm again: nothing is added.
        assertTrue(saveNew(7)!!.startsWith(app.getString(R.string.alarm_already_set_text, "").dropLast(1)))
        assertEquals(1, rows().size)
        // An inactive alarm at the same time and repeat is turned on instead of adding a row.
        app.contentResolver.update(AlarmProvider.CONTENT_URI, ContentValues().apply { put("active", 0) }, null, null)
        assertEquals(app.getString(R.string.alarm_existing_alarm_updated_text), saveNew(7))
        // The original id survives, now active again at 700, and no row is added.
        assertEquals(listOf(id, 1, 700), rows().single().subList(0, 3))
        // Editing another alarm to the same time and repeat merges it into the first one.
        val other = insert(900, 1)
        val edit = open("edit_alarm", other)
        edit.picker().hour = 7
        edit.picker().minute = 0
        edit.click(R.id.set_options_save)
        assertEquals(listOf(id), rows().map { it[0] })
    }

    @Test
    fun editIntoTheSameAlarmDeletesItAndSchedulesTheOther() {
        // Using the next two hours keeps both alarms ahead of now; at 23:00 they become 1 and 0
        // (mod 24). Rows come back by _id, so kept is the first saved, the hour + 2 alarm.
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        saveNew((hour + 2) % 24)
        saveNew((hour + 1) % 24)
        val (kept, edited) = rows().map { it[0] }
        val edit = open("edit_alarm", edited)
        edit.picker().hour = (hour + 2) % 24
        // Moving the second alarm onto the first one's time deletes the edited row; the next
        // scheduled trigger must equal the kept row's alert time.
        edit.click(R.id.set_options_save)
        assertEquals(listOf(kept), rows().map { it[0] })
        assertEquals(TestHost.storedAlarm(kept).mAlertTime,
            shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!.triggerAtTime)
    }

    @Test
    fun chinaFeatureAsksPhoneForHolidayData() {
        SemCscFeature.getInstance().set("CscFeature_Clock_SupportAlarmOptionMenuForWorkingDay", "true")
        WearableHost.connectPhone(true)
        // A last update time of 0 makes the editor ask the phone for holiday data when it opens;
        // that request must be the only message sent.
        ChinaHolidayPreference.getInstance(app).setLastUpdateTime(0)
        open("create_alarm")
        assertEquals(listOf("/w_alarm/req_china"), TestHost.sent().map { it.first })
    }
}
