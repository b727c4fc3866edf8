/*
 * Tests AlarmMainActivity, the list that shows watch alarms from AlarmProvider next to phone
 * alarms that arrive through AlarmSyncService. The phone helper feeds the sync service in a fixed
 * order: reachability, capability, Clock package info, notification setting, then each alarm. The
 * list is then checked by its view types (layout ids) and rows. Rows are reached by child index,
 * so each test's index follows from the row order: title, watch section, phone section, footer.
 * Clicks, switches, long presses and tile launches are checked by the activities they start, the
 * rows stored and the messages sent to the phone. Every started activity is destroyed in tearDown.
 */
package com.samsung.android.watch.alarm.activity

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ContentUris
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.wear.activity.ConfirmationActivity
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.WearableHost
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.TestHost
import com.samsung.android.watch.alarm.TestHost.sent
import com.samsung.android.watch.alarm.model.AlarmItem
import com.samsung.android.watch.alarm.model.CAlarmItemModel
import com.samsung.android.watch.alarm.model.CAlarmProvider
import com.samsung.android.watch.alarm.provider.AlarmProvider
import com.samsung.android.watch.alarm.sync.AlarmSyncService
import com.samsung.android.watch.alarm.util.LayoutCache
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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

@RunWith(RobolectricTestRunner::class)
class AlarmMainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val data = "com.samsung.android.watch.alarm.ALARM_DATA"

    @Before
    fun setUp() = TestHost.reset()

    /** Plays the phone through the sync service: reachability, Clock package, notification setting, its alarms. */
    private fun phone(installed: Boolean = true, connected: Boolean = true, notify: Boolean = true,
                      version: Int = 1200709000, vararg alarms: CAlarmItemModel) {
        // Connection is set before the capability change so the service sees a matching
        // reachability; idling at the end lets the list update land.
        val sync = Robolectric.buildService(AlarmSyncService::class.java).create().get()
        if (connected) WearableHost.connectPhone(true) else WearableHost.disconnectPhone()
        sync.onCapabilityChanged(WearableHost.setPhoneCapability("/c_alarm/capability", connected))
        sync.onDataChanged(WearableHost.putDataItem("/c_alarm/clockpackage_info",
            DataMap().apply { putBoolean("install", installed); putInt("v", version) }))
        sync.onDataChanged(putNotification(notify))
        alarms.forEach { sync.onDataChanged(putAlarm(it)) }
        TestHost.idle()
    }

    /** The phone puts its notification setting for this watch in the data layer. */
    private fun putNotification(notify: Boolean) = WearableHost.putDataItem("/c_alarm/noti_map", DataMap().apply {
        // noti_data is JSON whose noti_map value is itself a JSON string, mapping this watch's
        // node id to the notify flag.
        putString("noti_data", "${JSONObject().put("noti_map", JSONObject().put(WearableHost.WATCH_NODE_ID, notify).toString())}") })

    /** The phone puts one of its alarms in the data layer. */
    private fun putAlarm(alarm: CAlarmItemModel) =
        WearableHost.putDataItem("/c_alarm/item/${alarm.mAlarmId}", DataMap().apply { putString("alarmItem", "${alarm.toJSON()}") })

    /**
     * Only the time is set; every other column keeps AlarmItem's defaults.
     */
    private fun watchAlarm(time: Int) = ContentUris.parseId(app.contentResolver.insert(AlarmProvider.CONTENT_URI,
        AlarmItem().apply { mAlarmTime = time }.contentValues)!!).toInt()

    private val opened = mutableListOf<ActivityController<AlarmMainActivity>>()

    @After
    fun tearDown() = opened.forEach { it.destroy() }

    /**
     * Idles after setup so both alarm sources have loaded before rows are read.
     */
    private fun start(intent: Intent = Intent(app, AlarmMainActivity::class.java)) =
        Robolectric.buildActivity(AlarmMainActivity::class.java, intent).setup().also { opened.add(it) }.get().also { TestHost.idle() }

    /**
     * Index among the list's laid-out children, not an adapter position.
     */
    private fun Activity.row(pos: Int): View = findViewById<RecyclerView>(R.id.alarm_list).getChildAt(pos)
    /**
     * The adapter's view types are layout ids, so they compare directly with R.layout values.
     */
    private fun Activity.types() = findViewById<RecyclerView>(R.id.alarm_list).adapter.let { a ->
        (0 until a.itemCount).map { a.getItemViewType(it) } }
    private fun Activity.selectCount() = findViewById<TextView>(R.id.checked_count).text.toString()
    private fun started() = shadowOf(app).nextStartedActivity

    @Test
    fun appStartReadiesPhoneStateAndChannel() {
        // By now the app's start has marked the phone state loaded and created the alarm channel.
        assertTrue(app.getSharedPreferences("calarmData", 0).getBoolean("isInitialized", false))
        assertNotNull(app.getSystemService(NotificationManager::class.java)
            .getNotificationChannel("notification_channel_firing_alarm_and_timer"))
        // A first start reads what the phone put in the data layer before, and tells the listeners.
        phone(notify = false)
        putNotification(true)
        putAlarm(CAlarmItemModel(7, "Run", 700))
        // The items go into the data layer only, not through the sync service; clearing the prefs
        // makes initAllData read them back as a first start and broadcast the network status.
        app.getSharedPreferences("calarmData", 0).edit().clear().commit()
        val told = TestHost.listen("com.samsung.android.watch.alarm.NETWORK_STATUS_CHANGED")
        CAlarmProvider.initAllData()
        TestHost.idle()
        assertEquals(listOf(7), CAlarmProvider.getAlarmList().map { it.mAlarmId })
        assertTrue(told.isNotEmpty())
    }

    @Test
    fun listShowsWatchAndPhoneAlarms() {
        phone(notify = false)
        watchAlarm(630)
        val a = start()
        // The phone row then comes from the binding inflated ahead at start.
        repeat(50) { if (LayoutCache.mCachedCalarmListItemBinding == null) TestHost.idle(1) }
        val cached = LayoutCache.mCachedCalarmListItemBinding!!.root
        phone(alarms = arrayOf(CAlarmItemModel(7, "Run", 700)))
        // Row 5 is title 0, header 1, the 6:30 alarm 2, add 3, phone header 4, then the phone
        // alarm, which must reuse the cached view.
        assertSame(cached, a.row(5))
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, a.findViewById<RecyclerView>(R.id.alarm_list).layoutParams.height)
        assertTrue(a.types().containsAll(listOf(R.layout.alarm_list_item, R.layout.calarm_list_item)))
        assertEquals("Run", a.row(5).findViewById<TextView>(R.id.alarm_name).text.toString())
        assertTrue(SamsungAnalytics.getLogs().any { it["type"] == "screen" && it["screen"] == "001" })
    }

    @Test
    fun rowOrderFollowsClockPackageConnectionAndWatchAlarms() {
        val (title, header, item, add, empty) = listOf(R.layout.alarm_main_alarm_title, R.layout.alarm_main_group_header,
            R.layout.alarm_list_item, R.layout.alarm_main_add_on_watch_phone, R.layout.alarm_main_empty_add_on_watch_phone)
        val (c, footer, error) = listOf(R.layout.calarm_list_item, R.layout.common_list_footer, R.layout.alarm_main_phone_alarm_error)
        phone(installed = false, connected = false)
        val a = start()
        // With no Clock package and no connection, there is only the title and the empty watch
        // row, with no phone section.
        assertEquals(listOf(title, empty), a.types())
        val ids = listOf(watchAlarm(600), watchAlarm(700))
        TestHost.idle()
        assertEquals(listOf(title, header, item, item, add, footer), a.types())
        phone(connected = false)
        // Installed but unreachable: a phone header and an error row follow the watch section.
        assertEquals(listOf(title, header, item, item, add, header, error, footer), a.types())
        phone(alarms = arrayOf(CAlarmItemModel(1, mAlarmTime = 800), CAlarmItemModel(2, mAlarmTime = 900)))
        // With two phone alarms, the error row is replaced by their rows and a phone add row.
        assertEquals(listOf(title, header, item, item, add, header, c, c, add, footer), a.types())
        ids.forEach { app.contentResolver.delete(AlarmProvider.CONTENT_URI, "_id = $it", null) }
        TestHost.idle()
        // With the watch alarms deleted, the empty row returns in place of the watch header, items
        // and add row.
        assertEquals(listOf(title, empty, header, c, c, add, footer), a.types())
        phone(connected = false)
        assertEquals(listOf(title, empty, header, error, footer), a.types())
    }

    @Test
    fun tileLaunchScrollsToTheAlarm() {
        phone(installed = false, connected = false)
        // Twelve watch alarms at 6:01 to 6:12; the tile launch names the sixth one, and the phone
        // section is absent.
        val ids = (1..12).map { watchAlarm(600 + it) }
        val a = start(Intent(app, AlarmMainActivity::class.java).setType("alarm_widget_lunch_mode")
            .putExtra("alarm_id", ids[5]).putExtra("is_phone_alarm", false))
        val list = a.findViewById<RecyclerView>(R.id.alarm_list)
        val top = a.row(7).top - (a.row(7).layoutParams as ViewGroup.MarginLayoutParams).topMargin
        // The child at index 7 must sit, minus its top margin, at the list's top padding plus the
        // focus line margin.
        assertEquals(list.paddingTop + a.resources.getDimensionPixelOffset(R.dimen.recycler_view_focus_line_margin), top)
    }

    @Test
    fun watchAlarmSwitchStoresAndSchedules() {
        phone(installed = false, connected = false)
        val id = watchAlarm(630)
        // Row 2 is the only watch alarm (title 0, header 1); its switch must store active 1 and
        // schedule an alarm.
        start().row(2).findViewById<View>(R.id.on_off_switch).performClick()
        TestHost.idle()
        app.contentResolver.query(AlarmProvider.CONTENT_URI, arrayOf("active"), "_id = $id", null, null)!!.use {
            it.moveToFirst(); assertEquals(1, it.getInt(0))
        }
        assertNotNull(shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm)
    }

    @Test
    fun phoneAlarmSwitchAsksThePhone() {
        phone(alarms = arrayOf(CAlarmItemModel(7, mAlarmTime = 700)))
        // Row 3 is the phone alarm: title 0, empty watch row 1, phone header 2. The switch asks
        // the phone via /w_alarm/update with active 1 rather than storing anything.
        start().row(3).findViewById<View>(R.id.on_off_switch).performClick()
        TestHost.idle()
        val (path, json) = sent().last()
        assertEquals("/w_alarm/update", path)
        assertEquals(1, JSONObject(json).getInt("active"))
    }

    @Test
    fun addOnWatchOpensTheEditorUntilTwentyAlarms() {
        phone(installed = false, connected = false)
        val a = start()
        a.row(1).findViewById<View>(R.id.add_alarm_empty_layout).performClick()
        val edit = started()
        assertEquals(AlarmEditActivity::class.java.name, edit.component!!.className)
        assertEquals("create_alarm" to -1, edit.type to edit.getIntExtra("alarm_id", 0))
        // Twenty alarms put the add row at 22 (title 0, header 1, items 2 to 21); tapping it at
        // the limit shows the maximum message instead of the editor.
        repeat(20) { watchAlarm(600 + it) }
        TestHost.idle()
        a.row(22).performClick()
        assertEquals(a.resources.getQuantityString(R.plurals.alarm_max_alarm_message, 20, 20),
            started().getStringExtra(ConfirmationActivity.EXTRA_MESSAGE))
    }

    @Test
    fun addOnPhoneAsksThePhone() {
        phone(alarms = arrayOf(CAlarmItemModel(7, mAlarmTime = 700)))
        // Row 4 is the phone add row, after title, empty row, header and the one phone alarm.
        start().row(4).performClick()
        TestHost.idle()
        assertEquals("/w_alarm/set" to "Add", sent().last())
        assertEquals(app.getString(R.string.check_your_phone), started().getStringExtra(ConfirmationActivity.EXTRA_MESSAGE))
    }

    @Test
    fun watchAlarmTapOpensTheEditor() {
        phone(installed = false, connected = false)
        val id = watchAlarm(630)
        start().row(2).performClick()
        val edit = started()
        assertEquals(AlarmEditActivity::class.java.name, edit.component!!.className)
        assertEquals("edit_alarm" to id, edit.type to edit.getIntExtra("alarm_id", 0))
    }

    @Test
    fun phoneAlarmEditResultUpdatesTheRow() {
        phone(alarms = arrayOf(CAlarmItemModel(7, "Run", 700)))
        val a = start()
        a.row(3).performClick()
        val req = shadowOf(a).nextStartedActivityForResult
        // The phone editor is started for a result, with request code 10007 expected for alarm 7;
        // its result must replace the row's name.
        assertEquals(CAlarmEditActivity::class.java.name to 10007, req.intent.component!!.className to req.requestCode)
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK,
            Intent().putExtra(data, CAlarmItemModel(7, "Gym", 830).getAsByteArray()))
        assertEquals("Gym", a.row(3).findViewById<TextView>(R.id.alarm_name).text.toString())
    }

    @Test
    fun unsupportedWakeUpAlarmTapShowsInformation() {
        phone(version = 1, alarms = arrayOf(CAlarmItemModel(5, mAlarmTime = 700, mDailyBriefing = 262144),
            CAlarmItemModel(6, mAlarmTime = 800)))
        // Row 3 is phone alarm 5; with Clock package version 1 and this mDailyBriefing value,
        // tapping it opens the information screen carrying that alarm.
        start().row(3).performClick()
        val info = started()
        assertEquals(UnsupportedWakeupActivity::class.java.name, info.component!!.className)
        assertEquals(5, CAlarmItemModel().apply { readFromIntent(info) }.mAlarmId)
    }

    @Test
    fun longPressEntersSelectModeAndSelectAllTakesEveryAlarm() {
        phone(installed = false, connected = false)
        watchAlarm(600); watchAlarm(700)
        val a = start()
        a.row(2).performLongClick()
        TestHost.idle()
        // A long press enters select mode with the pressed alarm chosen; select all then takes
        // both.
        assertEquals("1", a.selectCount())
        a.findViewById<View>(R.id.all_checkbox_layout).performClick()
        assertEquals("2", a.selectCount())
        a.onBackPressed()
        TestHost.idle()
        // Back leaves select mode, removing the action mode fragment.
        assertNull(a.supportFragmentManager.findFragmentByTag("alarm_action_mode_fragment"))
    }

    @Test
    fun deleteRemovesWatchAlarmsAndAsksThePhone() {
        phone(alarms = arrayOf(CAlarmItemModel(9, mAlarmTime = 900)))
        val keep = watchAlarm(600); watchAlarm(700)
        val a = start()
        // Rows: title 0, header 1, 6:00 at 2, 7:00 at 3, add 4, phone header 5, phone alarm 9 at
        // 6. Long-pressing the 7:00 row and tapping row 6 selects one alarm of each kind.
        a.row(3).performLongClick()
        TestHost.idle()
        a.row(6).performClick()
        a.findViewById<View>(R.id.delete_btn).performClick()
        TestHost.idle()
        app.contentResolver.query(AlarmProvider.CONTENT_URI, arrayOf("_id"), null, null, null)!!.use {
            assertEquals(1, it.count); it.moveToFirst(); assertEquals(keep, it.getInt(0))
        }
        // Watch alarms are deleted from the provider directly, while the phone alarm is sent as a
        // delete request carrying its id.
        assertEquals("/w_alarm/delete" to "9", sent().last())
    }

    @Test
    fun phoneAlarmErrorRowOpensPhoneNotificationSettings() {
        phone(notify = false)
        val a = start()
        // With notifications off, row 3 (after title, empty row and phone header) is the error
        // row; tapping it asks the phone to open its notification settings and shows a
        // confirmation.
        a.row(3).performClick()
        TestHost.idle()
        assertEquals("/w_alarm/noti_set", sent().last().first)
        assertEquals(ConfirmationActivity::class.java.name, started().component!!.className)
        phone(connected = false)
        // When the connection is lost, the same row shows the not-connected text instead.
        assertEquals(app.getString(R.string.phone_not_connected_error), (a.row(3) as TextView).text.toString())
    }
}
