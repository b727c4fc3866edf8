/*
 * Tests the alarm tile service. The service is built from the tile update request intent and asked
 * for tile 7, and the RemoteViews it stores for that tile are inflated into a FrameLayout so
 * clicks can be made on real views. Clicks record the activity they start on the application
 * shadow. The switch and data-change paths are checked by reading the tile's layout and text again
 * after idling.
 */
package com.samsung.android.watch.alarm.widget

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.TestHost
import com.samsung.android.watch.alarm.TestHost.addAlarm
import com.samsung.android.watch.alarm.activity.AlarmEditActivity
import com.samsung.android.watch.alarm.activity.AlarmMainActivity
import com.samsung.android.watch.alarm.model.AlarmDataHandler
import com.samsung.android.watch.alarm.model.CAlarmList
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlarmTileServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val tileUpdate = "com.samsung.android.watch.alarm.REQUEST_TILE_UPDATE"

    @Before
    fun setUp() {
        TestHost.reset()
        // The phone alarm list is shared static state; clearing it keeps earlier tests' phone
        // alarms off the tile.
        CAlarmList.alarmList.clear()
        TestHost.idle()
    }

    /** The tile host binds the service from the manifest and asks for tile 7; returns its shown views. */
    private fun tile(): Pair<AlarmTileService, View> {
        val service = Robolectric.buildService(AlarmTileService::class.java,
            Intent("com.google.android.clockwork.ACTION_TILE_UPDATE_REQUEST")).create().get()
        service.onTileUpdate(7)
        return service to shown(service)
    }

    private fun shown(service: AlarmTileService): View =
        service.tiles[7]!!.remoteViews!!.apply(app, FrameLayout(app))

    private fun clickStarts(view: View, id: Int): Intent {
        view.findViewById<View>(id).performClick()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun tileShowsNextAlarmAndTimeTapOpensList() {
        val id = addAlarm(730)
        val (_, view) = tile()
        // An alarm time of 730 shows as "7:30", without a leading zero.
        assertEquals("7:30", view.findViewById<TextView>(R.id.alarm_time).text.toString())
        val started = clickStarts(view, R.id.time_layout)
        assertEquals(AlarmMainActivity::class.java.name, started.component!!.className)
        // The list screen is opened with the type alarm_widget_lunch_mode and the id of the alarm
        // shown.
        assertEquals("alarm_widget_lunch_mode", started.type)
        assertEquals(id, started.getIntExtra("alarm_id", 0))
    }

    @Test
    fun switchOnTileTurnsAlarmOffAndLogsIt() {
        val id = addAlarm(830)
        val (service, view) = tile()
        view.findViewById<View>(R.id.widget_switch).performClick()
        TestHost.idle()
        assertEquals(0, AlarmDataHandler.getAlarm(app, id)!!.mActivate)
        // With its only alarm off, the refreshed tile says so in place of an upcoming time.
        assertEquals("All alarms off", shown(service).findViewById<TextView>(R.id.upcoming_time).text.toString())
        // The switch tap is logged on screen 010 as event0030 with value 1.
        assertTrue(SamsungAnalytics.getLogs().any { it["screen"] == "010" && it["event"] == "event0030" && it["value"] == "1" })
        // Only the app's own tile intents reach the switch's receiver.
        val receiver = shadowOf(app).registeredReceivers.single { it.intentFilter.hasAction(tileUpdate) }
        // The switch's receiver is registered as not exported and is guarded by the app's own
        // dynamic receiver permission.
        assertTrue(receiver.flags and Context.RECEIVER_NOT_EXPORTED != 0)
        assertEquals("${app.packageName}.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", receiver.broadcastPermission)
    }

    @Test
    fun emptyTileAddsAlarmAndRefreshesWhenDataChanges() {
        val (service, view) = tile()
        val started = clickStarts(view, R.id.add_widget)
        assertEquals(AlarmEditActivity::class.java.name, started.component!!.className)
        // An id of -1 asks the edit screen for a new alarm.
        assertEquals(-1, started.getIntExtra("alarm_id", 0))
        assertTrue(SamsungAnalytics.getLogs().any { it["event"] == "event0029" })
        // A switch tap left from an earlier tile finds no alarm shown and changes nothing.
        app.sendBroadcast(Intent(tileUpdate).putExtra("com.samsung.android.watch.alarm.TILE_ID_EXTRA", 7))
        TestHost.idle()
        assertEquals(R.layout.empty_tile_layout, service.tiles[7]!!.remoteViews!!.layoutId)
        addAlarm(945)
        // The data-changed local broadcast refreshes the tile. Now that an alarm exists, the tile
        // swaps the empty layout for the full one.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("com.samsung.android.watch.alarm.CALARM_DATA_CHANGED"))
        TestHost.idle()
        assertEquals(R.layout.tile_layout, service.tiles[7]!!.remoteViews!!.layoutId)
    }
}
