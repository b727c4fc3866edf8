/*
 * Tests for `CAlarmEditActivity`, which is opened with a `CAlarmItemModel` serialized into the
 * `ALARM_DATA` extra. Each test starts with a clean host, a connected phone and an empty
 * `CAlarmList`. It then works the time picker and option views, and checks toasts, pager pages,
 * messages sent to the phone and started activities. `sent()` yields pairs of message path and
 * payload, and the tests assert the exact paths and JSON fields.
 */
package com.samsung.android.watch.alarm.activity

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.wear.activity.ConfirmationActivity
import com.google.android.gms.wearable.WearableHost
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.TestHost
import com.samsung.android.watch.alarm.TestHost.click
import com.samsung.android.watch.alarm.TestHost.picker
import com.samsung.android.watch.alarm.TestHost.sent
import com.samsung.android.watch.alarm.model.CAlarmItemModel
import com.samsung.android.watch.alarm.model.CAlarmList
import com.samsung.android.watch.alarm.model.CAlarmProvider
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CAlarmEditActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Default item for `open()`. Its id 5 and time 700 are the values the delete and more-options
     * tests expect to see sent.
     */
    private val wakeUp = CAlarmItemModel(mAlarmId = 5, mAlarmTime = 700, mDailyBriefing = 0x40000)

    @Before
    fun setUp() {
        TestHost.reset()
        WearableHost.connectPhone(true)
        // The list is emptied so that an alarm loaded by an earlier test cannot take part in the
        // bedtime checks.
        CAlarmList.stringToList("[]")
    }

    private fun open(item: CAlarmItemModel = wakeUp) = Robolectric.buildActivity(CAlarmEditActivity::class.java,
        Intent().putExtra("com.samsung.android.watch.alarm.ALARM_DATA", item.getAsByteArray())).setup().get()
        .also { TestHost.idle() }


    @Test
    fun wakeUpTimeMustBeTenMinutesFromBedtime() {
        // One other alarm, id 6 at 2300, is loaded so that the wake-up time is checked against it.
        CAlarmList.stringToList(JSONArray(listOf(CAlarmItemModel(mAlarmId = 6, mAlarmTime = 2300,
            mDailyBriefing = 0x20000).toJSON().toString())).toString())
        val editor = open()
        // Times are hhmm. 2255 becomes hour 22, minute 55, which is before 23:00 and gives the
        // "later than bedtime" toast. 2305 becomes 23:05, only five minutes after, and gives the
        // ten-minute toast. Either way the pager stays on page 0.
        for ((time, toast) in listOf(2255 to R.string.wakeup_later_than_bedtime, 2305 to R.string.sleep_time_longer_than_10_mintues)) {
            editor.picker().hour = time / 100
            editor.picker().minute = time % 100
            editor.picker().timePickerButton.performClick()
            assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast())
            assertEquals(0, editor.mViewPager.currentItem)
        }
        // The hour stays 23 from the loop, so this sets 23:10, exactly ten minutes after bedtime.
        // That is accepted and moves the pager to page 1.
        editor.picker().minute = 10
        editor.picker().timePickerButton.performClick()
        assertEquals(1, editor.mViewPager.currentItem)
    }

    @Test
    fun deleteAsksPhoneToDelete() {
        val editor = open()
        // For this item the picker's button is labeled delete, so clicking it deletes instead of
        // confirming a time.
        assertEquals(app.getString(R.string.delete_text), (editor.picker().timePickerButton as TextView).text)
        editor.picker().timePickerButton.performClick()
        TestHost.idle()
        // The delete request carries only the alarm id as its payload.
        assertEquals(listOf("/w_alarm/delete" to "5"), sent())
        assertTrue(editor.isFinishing)
    }

    @Test
    fun saveSendsActivatedAlarmToPhone() {
        // An item without `mDailyBriefing` makes the save button send an update.
        val editor = open(CAlarmItemModel(mAlarmId = 5, mAlarmTime = 700))
        editor.picker().hour = 8
        editor.click(R.id.set_options_save)
        val (path, json) = sent().single()
        assertEquals("/w_alarm/update", path)
        // Hour 8 with the minute kept from 700 gives 800. The alarm is sent active.
        assertEquals(listOf(5, 800, 1), JSONObject(json).let { listOf(it["id"], it["alarmTime"], it["active"]) })
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
    }

    @Test
    fun soundModeOpensInformationScreen() {
        val editor = open()
        // Sound mode only opens an information screen; the test builds that screen from the very
        // intent the editor started.
        editor.click(R.id.sound_mode)
        val shown = shadowOf(editor).nextStartedActivity
        assertEquals(CAlarmSoundActivity::class.java.name, shown.component!!.className)
        val info = Robolectric.buildActivity(CAlarmSoundActivity::class.java, shown).setup().get()
        assertEquals(app.getString(R.string.calarm_sound_mode_explain),
            info.findViewById<TextView>(R.id.sound_mode_explain).text)
    }

    @Test
    fun moreOptionsOpensOnPhoneOrNoNetworkScreen() {
        CAlarmProvider.setNetworkStatus(true)
        val editor = open()
        // The hour is changed to 9, yet the edit message still carries 700. The message is built
        // from the item as opened, not from the picker.
        editor.picker().hour = 9
        editor.click(R.id.more_options)
        assertEquals("/w_alarm/edit", sent().single().first)
        assertEquals(700, JSONObject(sent().single().second)["alarmTime"])
        assertEquals(ConfirmationActivity::class.java.name, shadowOf(editor).nextStartedActivity.component!!.className)
        assertTrue(editor.isFinishing)
        // With no network, the same button opens `NoNetworkActivity` instead of a confirmation,
        // and the editor still finishes.
        CAlarmProvider.setNetworkStatus(false)
        val offline = open()
        offline.click(R.id.more_options)
        assertEquals(NoNetworkActivity::class.java.name, shadowOf(offline).nextStartedActivity.component!!.className)
        assertTrue(offline.isFinishing)
    }
}
