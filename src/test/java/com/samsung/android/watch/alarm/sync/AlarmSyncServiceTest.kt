/*
 * Tests the wearable sync service that mirrors the phone's alarm state. Data items and capability
 * changes are handed to the service directly, and the results are read from the "calarmData"
 * preferences, from CAlarmProvider and from the local broadcasts the service sends. put stores an
 * item in the fake data layer, then idles the host so the service's background work has finished
 * before any assertion. The receiver registered in setUp records the action of each data-changed
 * and network-status broadcast in seen. The last tests cover outgoing messages and what the
 * application loads from these preferences at startup.
 */
package com.samsung.android.watch.alarm.sync

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.WearableHost
import com.samsung.android.watch.alarm.TestHost
import com.samsung.android.watch.alarm.model.CAlarmItemModel
import com.samsung.android.watch.alarm.model.CAlarmProvider
import com.samsung.android.watch.alarm.model.ChinaHolidayManager
import com.samsung.android.watch.alarm.model.ChinaHolidayPreference
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AlarmSyncServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The service's own preference file; the tests read its keys directly: netStatus, alarmList,
     * sortOrder, clockPackageInfo and gwNotiSet.
     */
    private val prefs = app.getSharedPreferences("calarmData", Context.MODE_PRIVATE)
    private val seen = mutableListOf<String>()
    private lateinit var sync: AlarmSyncService

    @Before
    fun setUp() {
        TestHost.reset()
        // Created through Robolectric, but its callbacks are invoked by hand rather than by the
        // platform.
        sync = Robolectric.buildService(AlarmSyncService::class.java).create().get()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { seen += i.action!! }
        }, IntentFilter(DATA).apply { addAction(NET) })
    }

    /** The phone's side: stores the item and hands its change to the service. */
    private fun put(path: String, fill: DataMap.() -> Unit) {
        sync.onDataChanged(WearableHost.putDataItem(path, DataMap().apply(fill)))
        TestHost.idle()
    }

    /**
     * The positional fields match the keys in the hand-written item below. The alert time is 1000
     * plus the id, and daily fills the dailyBr field.
     */
    private fun alarm(id: Int, time: Int, order: Int = 0, daily: Int = 0) =
        CAlarmItemModel(id, "A$id", time, 1, 1, 1000L + id, 5, 3, 2, 2, daily, 0x7f, order, 99L).toJSON().toString()

    private fun putAlarm(id: Int, time: Int, order: Int = 0, daily: Int = 0) =
        put("/c_alarm/item/$id") { putString("alarmItem", alarm(id, time, order, daily)) }

    private fun notiMap(on: Boolean) = put("/c_alarm/noti_map") {
        // noti_map is itself a JSON string inside noti_data, with the "watch" entry set to on and
        // "other" set to its opposite.
        putString("noti_data", JSONObject().put("noti_map", JSONObject().put("watch", on).put("other", !on).toString()).toString())
    }

    @Test
    fun capabilityChangeSetsReachabilityOnlyForNearbyPhone() {
        // With no phone connected, netStatus is stored as false. Reading it with a default of true
        // proves that a false value was actually written.
        WearableHost.connectPhone(false)
        sync.onCapabilityChanged(WearableHost.setPhoneCapability(CAP, true))
        assertFalse(prefs.getBoolean("netStatus", true))
        WearableHost.connectPhone(true)
        sync.onCapabilityChanged(WearableHost.setPhoneCapability(CAP, true))
        TestHost.idle()
        assertTrue(prefs.getBoolean("netStatus", false))
        assertTrue(NET in seen)
    }

    @Test
    fun itemSyncCachesPhoneAlarmsAndSplitsBedtime() {
        putAlarm(1, 700)
        // written as the phone sends it, so every key fromJson reads is checked
        put("/c_alarm/item/2") { putString("alarmItem", JSONObject().put("id", 2).put("alarmName", "A2").put("alarmTime", 2300)
            .put("active", 1).put("snz", 1).put("alertTime", 1002L).put("snzDuration", 5).put("snzRepeat", 3).put("snzCount", 2)
            .put("alarmSoundType", 2).put("dailyBr", BED).put("rep", 0x7f).put("order", 4).put("currentTime", 99L).toString()) }
        // Both items, the bedtime alarm included, are kept in the cached alarmList.
        assertEquals(2, JSONArray(prefs.getString("alarmList", "")).length())
        // Item 2 carries BED in dailyBr and comes back as the bedtime alarm with every field
        // intact.
        assertEquals(CAlarmItemModel(2, "A2", 2300, 1, 1, 1002L, 5, 3, 2, 2, BED, 0x7f, 4, 99L).toString(),
            CAlarmProvider.getBedtimeAlarm().toString())
        assertTrue(DATA in seen)
        // The phone deletes the bedtime alarm: the list is read again from the data layer.
        sync.onDataChanged(WearableHost.deleteDataItem("/c_alarm/item/2"))
        TestHost.idle()
        // The delete reloads the list from the data layer, leaving only item 1 and no bedtime
        // alarm.
        assertEquals(1, JSONArray(prefs.getString("alarmList", "")).length())
        assertNull(CAlarmProvider.getBedtimeAlarm())
    }

    @Test
    fun sortOrderSyncOrdersListWakeUpFirstThenCustomOrTime() {
        WearableHost.connectPhone(true)
        sync.onCapabilityChanged(WearableHost.setPhoneCapability(CAP, true))
        notiMap(true)
        putAlarm(1, 900, order = 1)
        putAlarm(3, 800, order = 2)
        putAlarm(4, 1100, order = 9, daily = WAKE)
        putAlarm(5, 600, daily = BED)
        // Cleared so the assertion below sees only what the sort-order change sends: exactly one
        // data-changed broadcast.
        seen.clear()
        put("/c_alarm/sort_order") { putInt("sortOrder", 2) }
        assertEquals(2, prefs.getInt("sortOrder", 0))
        assertEquals(listOf(DATA), seen)
        // Item 4 carries WAKE and leads despite its order of 9. Items 1 and 3 follow by order 1
        // then 2, and item 5, the bedtime alarm, is not in the list.
        assertEquals(listOf(4, 1, 3), CAlarmProvider.getAlarmList().map { it.mAlarmId })
        put("/c_alarm/sort_order") { putInt("sortOrder", 1) }
        // With sortOrder 1 the same items sort by alarm time, so item 3 at 800 comes before item 1
        // at 900.
        assertEquals(listOf(4, 3, 1), CAlarmProvider.getAlarmList().map { it.mAlarmId })
    }

    @Test
    fun clockPackageSyncGatesWakeUpEditingByVersion() {
        val info = { v: Int -> put("/c_alarm/clockpackage_info") {
            putBoolean("install", true); putInt("v", v); putLong("long_v", v.toLong()); putLong("last_sync_t", 5L) } }
        // At version 1200709000 wake-up editing is allowed, and one less, 1200708999, turns it
        // off, so 1200709000 is the lowest accepted value.
        info(1200709000)
        assertEquals(1200709000, JSONObject(prefs.getString("clockPackageInfo", "")!!).getInt("v"))
        assertTrue(DATA in seen)
        assertTrue(CAlarmProvider.isWakeUpEditSupported() && CAlarmProvider.isClockPackageInstalled())
        info(1200708999)
        assertFalse(CAlarmProvider.isWakeUpEditSupported())
    }

    @Test
    fun notificationSyncReadsThisWatchsEntry() {
        WearableHost.connectPhone(true)
        sync.onCapabilityChanged(WearableHost.setPhoneCapability(CAP, true))
        notiMap(false)
        assertFalse(prefs.getBoolean("gwNotiSet", true))
        assertFalse(CAlarmProvider.isConnectedAndNotificationEnabled())
        assertTrue(NET in seen)
    }

    @Test
    fun chinaHolidayResponseStoresHolidaysAndWorkingDays() {
        put("/c_alarm/resp_china") {
            putString("msg_id", "china_data_update")
            // holiday and work are JSON arrays written as strings. Their ints are stored as given
            // and looked up as the same ints.
            putString("china_data", """{"holiday":"[2460400, 2460401]","work":"[2460405]"}""")
        }
        assertEquals(ChinaHolidayPreference.FESTIVAL_TYPE_HOLIDAY, ChinaHolidayManager.getFestivalType(app, 2460401))
        assertEquals(ChinaHolidayPreference.FESTIVAL_TYPE_WORKING, ChinaHolidayManager.getFestivalType(app, 2460405))
        // A day in neither list reads as unknown.
        assertEquals(ChinaHolidayPreference.FESTIVAL_TYPE_UNKNOWN, ChinaHolidayManager.getFestivalType(app, 2460402))
    }

    @Test
    fun messagesGoToConnectedPhoneOnly() {
        // No phone is connected yet, so nothing is sent.
        DataLayerUtil.sendMessageAllDeleteAlarm(app, 7) {}
        TestHost.idle()
        assertTrue(WearableHost.getSentMessages(WearableHost.PHONE_NODE_ID).isEmpty())
        WearableHost.connectPhone(true)
        var requestId = 0
        DataLayerUtil.sendMessageAllDeleteAlarm(app, 7) { requestId = it }
        TestHost.idle()
        val sent = WearableHost.getSentMessages(WearableHost.PHONE_NODE_ID).single()
        assertEquals("/w_alarm/delete" to "7", sent.path to String(sent.data))
        // The request id handed to the callback is the one the data layer gave the sent message.
        assertEquals(sent.requestId, requestId)
    }

    @Test
    fun startupLoadsCachedPhoneStateAndRetailModeShowsList() {
        val list = JSONArray(listOf(alarm(1, 900, 2), alarm(2, 800, 1), alarm(3, 2300, 0, BED)))
        // Preferences the application reads at startup. sortOrder 2 orders the list by each
        // alarm's order field.
        prefs.edit().putBoolean("isInitialized", true).putBoolean("netStatus", true).putBoolean("gwNotiSet", false)
            .putInt("sortOrder", 2).putString("alarmList", list.toString())
            .putString("clockPackageInfo", """{"install":false,"v":1200709000,"long_v":1,"last_sync_t":1}""").commit()
        // With the shopdemo secure setting at 1, the test still expects the cached list to be
        // shown.
        Settings.Secure.putInt(app.contentResolver, "shopdemo", 1)
        // Runs the application's startup again so it reads the preferences just written.
        app.onCreate()
        TestHost.idle()
        // clockPackageInfo reports install false, yet version 1200709000 is enough for wake-up
        // editing.
        assertTrue(CAlarmProvider.getNetworkStatus() && CAlarmProvider.isWakeUpEditSupported())
        // Alarm 2 (order 1) precedes alarm 1 (order 2). Alarm 3 carries BED and is returned as the
        // bedtime alarm instead of being listed.
        assertEquals(listOf(2, 1), CAlarmProvider.getAlarmList().map { it.mAlarmId })
        assertEquals(3, CAlarmProvider.getBedtimeAlarm()?.mAlarmId)
        assertTrue(DATA in seen)
    }

    companion object {
        private const val CAP = "/c_alarm/capability"
        private const val DATA = "com.samsung.android.watch.alarm.CALARM_DATA_CHANGED"
        private const val NET = "com.samsung.android.watch.alarm.NETWORK_STATUS_CHANGED"
        /**
         * Values for the dailyBr field that mark the wake-up and bedtime alarms.
         */
        private const val WAKE = 0x40000
        private const val BED = 0x20000
    }
}
