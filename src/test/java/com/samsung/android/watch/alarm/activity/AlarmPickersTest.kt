/*
 * Robolectric tests for the alarm picker screens: sound, vibration, holiday and China holiday
 * update. Each test opens an activity with a starting intent, clicks views by text or id, presses
 * back and reads the result intent. `TestHost.reset` clears shared host state before each test.
 * `TestHost.idle` runs queued work after each open and tap, so the screen has settled before
 * anything is asserted. The sound test registers `Media` only halfway through, so its first picker
 * sees no tones and its second sees two.
 */
package com.samsung.android.watch.alarm.activity

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.media.RingtoneManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.WearableHost
import com.samsung.android.feature.SemCscFeature
import com.samsung.android.stubs.SemHapticFeedbackConstants
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.TestHost
import com.samsung.android.watch.alarm.model.ChinaHolidayPreference
import com.samsung.android.watch.alarm.sync.AlarmSyncService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlarmPickersTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The platform's media store, holding two alarm tones. */
    class Media : ContentProvider() {
        override fun onCreate() = true
        // Rows are added only for the internal audio URI: ids 7 "Bell" and 8 "Chime". Any other
        // URI yields an empty cursor with the requested columns. Each column is filled by name:
        // "_id" gets the id, a column starting with a double quote gets the queried URI as a
        // string, and every other column gets the title. The projection must be non-null for the
        // internal URI, because each row is built by mapping over it.
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(p).apply { if (uri == android.provider.MediaStore.Audio.Media.INTERNAL_CONTENT_URI) listOf(7 to "Bell", 8 to "Chime").forEach { (id, t) ->
                addRow(p!!.map { c -> if (c == "_id") id else if (c.startsWith("\"")) "$uri" else t }) } }
        // The remaining provider calls are inert: there is no MIME type, inserts return null and
        // delete or update reports zero rows.
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, v: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Before
    fun setUp() = TestHost.reset()

    /**
     * `setup()` drives the activity through create, start and resume before the idle, so views and
     * posted work are in place when it returns.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent) =
        Robolectric.buildActivity(type, intent).setup().get().also { TestHost.idle() }

    /**
     * Depth-first search that returns the first `TextView` whose text equals `text` exactly, or
     * null if no view in the tree matches.
     */
    private fun View.withText(text: String): View? = if (this is TextView && this.text == text) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).withText(text) } }

    /**
     * The `!!` makes a missing label fail the test at once instead of silently clicking nothing.
     */
    private fun Activity.tap(text: String) = window.decorView.withText(text)!!.performClick().also { TestHost.idle() }

    /**
     * Every caller also checks that the screen reported `RESULT_OK`, not just whatever intent it
     * returned.
     */
    private fun Activity.back(): Intent? {
        onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
        return shadowOf(this).resultIntent
    }

    @Test
    fun soundPickerReturnsPickedToneOrMute() {
        // With no alarm tones on the watch, leaving the muted picker cancels.
        val empty = open(AlarmSoundActivity::class.java, Intent().putExtra("alarm_sound_on", false))
        empty.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).resultCode)
        // Registering `Media` under the "media" authority makes pickers opened from here on list
        // Bell and Chime.
        Robolectric.setupContentProvider(Media::class.java, "media")
        val picker = open(AlarmSoundActivity::class.java, Intent().putExtra("alarm_sound_on", false))
        picker.tap("Chime")
        // Tapping Chime turns sound on even though the picker started muted, and the picked URI
        // ends in 8, Chime's row id.
        val picked = picker.back()!!
        assertTrue(picked.getBooleanExtra("alarm_sound_on", false))
        assertEquals("Chime", picked.getStringExtra(RingtoneManager.EXTRA_RINGTONE_TITLE))
        assertEquals(Uri.parse("content://media/internal/audio/media/8"),
            picked.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI))
        // Reopening with sound on and Chime as the existing tone checks that choosing mute reports
        // sound off.
        val again = open(AlarmSoundActivity::class.java, Intent().putExtra("alarm_sound_on", true)
            .putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse("content://media/internal/audio/media/8")))
        again.tap(app.getString(R.string.mute_text))
        assertFalse(again.back()!!.getBooleanExtra("alarm_sound_on", true))
    }

    @Test
    fun vibrationPickerReturnsPatternIdAndName() {
        val picker = open(AlarmVibrationActivity::class.java, Intent().putExtra("alarm_vibration_on", true))
        picker.tap("Double beat")
        val result = picker.back()!!
        assertTrue(result.getBooleanExtra("alarm_vibration_on", false))
        // The expected pattern is whatever `semGetVibrationIndex` returns for 3, so the test
        // follows that mapping rather than a fixed value.
        assertEquals(SemHapticFeedbackConstants.semGetVibrationIndex(3), result.getIntExtra("alarm_vibration_pattern", 0))
        assertEquals("Double beat", result.getStringExtra("alarm_vibration_name"))
    }

    @Test
    fun holidayScreenReturnsSwitchAndSubstituteChoice() {
        // The substitute-holiday row is shown only when this CSC feature is "true"; without it,
        // `R.id.include` would not control the substitute choice.
        SemCscFeature.getInstance().set("CscFeature_Clock_SupportAlarmSubstituteHolidayMenu", "true")
        val screen = open(AlarmHolidayActivity::class.java, Intent().putExtra("alarm_holiday_on", true))
        // Holiday starts on from the intent, so one click on the included row should return both
        // holiday and substitute as true.
        screen.findViewById<View>(R.id.include).performClick()
        val result = screen.back()!!
        assertEquals(true to true, result.getBooleanExtra("alarm_holiday_active", false) to
            result.getBooleanExtra("alarm_substitute_holiday", false))
        val off = open(AlarmHolidayActivity::class.java, Intent().putExtra("alarm_holiday_on", true))
        // Switching holiday off must report the substitute choice off as well; the defaults passed
        // to `getBooleanExtra` are true, so a missing extra would fail.
        off.findViewById<View>(R.id.holiday_switch).performClick()
        assertEquals(false to false, off.back()!!.let {
            it.getBooleanExtra("alarm_holiday_active", true) to it.getBooleanExtra("alarm_substitute_holiday", true) })
    }

    @Test
    fun chinaHolidayIsUpdatedBeforeSwitchingOn() {
        // The working-day feature together with a last update time of 0 marks holiday data as
        // stale.
        SemCscFeature.getInstance().set("CscFeature_Clock_SupportAlarmOptionMenuForWorkingDay", "true")
        ChinaHolidayPreference.getInstance(app).setLastUpdateTime(0)
        val screen = open(AlarmHolidayActivity::class.java, Intent())
        // The extra-less intent starts with holiday off. The click must start
        // `UpdateChinaHolidayActivity` for a result and leave the switch unchecked until that
        // result arrives.
        screen.findViewById<View>(R.id.holiday_switch).performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(UpdateChinaHolidayActivity::class.java.name, request.intent.component!!.className)
        assertFalse(screen.findViewById<SwitchCompat>(R.id.switch_onOff).isChecked)
        // Only after the update screen answers `RESULT_OK` is the holiday reported active.
        shadowOf(screen).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null)
        assertTrue(screen.back()!!.getBooleanExtra("alarm_holiday_active", false))
    }

    @Test
    fun updateChinaHolidayAsksPhoneAndReturnsOkWhenDataArrives() {
        // Stale data and a connected phone make the screen ask the phone for an update as soon as
        // it opens.
        ChinaHolidayPreference.getInstance(app).setLastUpdateTime(0)
        WearableHost.connectPhone(true)
        val screen = open(UpdateChinaHolidayActivity::class.java, Intent())
        // Exactly one message must be sent, to the request path.
        assertEquals(listOf("/w_alarm/req_china_holiday_update"), TestHost.sent().map { it.first })
        val data = DataMap().apply {
            putString("msg_id", "china_data_update")
            putString("china_data", """{"holiday":"[2460000, 2460001]","work":"[2460005]"}""")
        }
        // The phone's reply is delivered through the sync service's `onDataChanged`, as a real
        // data item change would be. The open screen must finish with `RESULT_OK` once it has been
        // handled.
        Robolectric.buildService(AlarmSyncService::class.java).create().get()
            .onDataChanged(WearableHost.putDataItem("/c_alarm/resp_china", data))
        TestHost.idle()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }
}
