/*
 * Tests for the alarm complication, the messenger service and the update push to complications and
 * the watch face. Each test clears the host and `CAlarmList` first, then idles so start-up work is
 * done before it begins. Alarms are added with `TestHost.addAlarm`, and the tests check the text
 * the provider shows, replies to a bound `Messenger`, and which components and broadcasts an
 * update call reaches.
 */
package com.samsung.android.watch.alarm.complications

import android.content.ComponentName
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import androidx.wear.complications.ProviderUpdateRequester
import androidx.wear.complications.data.ComplicationType
import androidx.wear.complications.data.LongTextComplicationData
import androidx.wear.complications.data.MonochromaticImageComplicationData
import androidx.wear.complications.data.ShortTextComplicationData
import com.samsung.android.watch.alarm.TestHost
import com.samsung.android.watch.alarm.TestHost.addAlarm
import com.samsung.android.watch.alarm.activity.AlarmMainActivity
import com.samsung.android.watch.alarm.model.AlarmDataHandler
import com.samsung.android.watch.alarm.model.CAlarmList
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
class AlarmComplicationTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Action of the broadcast sent to the watch-face helper whenever the next alarm changes.
     */
    private val WATCH_FACE = "com.samsung.android.watch.ACTION_ALARM_DATA_UPDATE_TO_WATCH_FACE"

    @Before
    fun setUp() {
        TestHost.reset()
        CAlarmList.alarmList.clear()
        TestHost.idle()
    }

    /**
     * The provider is started with the complication update-request action it handles.
     */
    private fun provider() = Robolectric.buildService(AlarmComplicationProviderService::class.java,
        Intent("android.support.wearable.complications.ACTION_COMPLICATION_UPDATE_REQUEST")).create().get()

    @Test
    fun complicationShowsNextAlarmAndTapOpensList() {
        val service = provider()
        assertEquals("No alarms", (service.requestUpdate(3, ComplicationType.SHORT_TEXT) as ShortTextComplicationData).text.toString())
        addAlarm(1015)
        val short = service.requestUpdate(3, ComplicationType.SHORT_TEXT) as ShortTextComplicationData
        // Alarm 1015 is shown as "10:15 AM" in the short text, with an icon, and in the long text.
        assertEquals("10:15 AM", short.text.toString())
        assertTrue(short.monochromaticImage != null)
        assertEquals("Alarm at 10:15 AM", (service.requestUpdate(4, ComplicationType.LONG_TEXT) as LongTextComplicationData).text.toString())
        assertTrue(service.getPreviewData(ComplicationType.SHORT_TEXT) is MonochromaticImageComplicationData)
        // The tap action must resolve to the main alarm list activity.
        val tap = shadowOf(short.tapAction).savedIntent
        assertEquals(AlarmMainActivity::class.java.name, app.packageManager.resolveActivity(tap, 0)!!.activityInfo.name)
    }

    @Test
    fun messengerRepliesNextAlarmTimeOr200() {
        val binder = Robolectric.buildService(AlarmComplicationMessengerService::class.java).create().get().onBind(Intent())
        val replies = ArrayList<Message>()
        val client = Messenger(object : Handler(Looper.getMainLooper()) {
            // Each reply is copied, because the looper may reuse a `Message` once `handleMessage`
            // returns.
            override fun handleMessage(msg: Message) { replies.add(Message.obtain(msg)) }
        })
        // Each ask sends a what=100, arg1=9 request with `client` as `replyTo`, then idles so the
        // reply is delivered.
        val ask = { Messenger(binder).send(Message.obtain(null, 100, 9, 0).apply { replyTo = client }); TestHost.idle(2) }
        ask()
        val alertTime = AlarmDataHandler.getAlarm(app, addAlarm(1120))!!.mAlertTime
        ask()
        // Before any alarm exists the reply is 200. Afterwards it is 100 with the alarm's alert
        // time. Both replies echo arg1 9.
        assertEquals(listOf(200 to 9, 100 to 9), replies.map { it.what to it.arg1 })
        assertEquals(alertTime, replies[1].data.getLong("alarm_time"))
    }

    @Test
    fun nextAlarmChangeUpdatesComplicationsAndWatchFace() {
        // the app start's own push (no alarm yet) lands first
        repeat(100) { if (shadowOf(app).broadcastIntents.none { it.action == WATCH_FACE }) TestHost.idle(1) }
        addAlarm(1305)
        // Earlier requests and broadcasts are cleared so that only those caused by the next call
        // are counted.
        ProviderUpdateRequester.requested.clear()
        shadowOf(app).clearBroadcastIntents()
        AlarmComplicationUtils.sendUpdateToComplicationsIfRequired(app)
        // Exactly one complication provider must be asked to update.
        assertEquals(listOf(ComponentName(app, AlarmComplicationProviderService::class.java)), ProviderUpdateRequester.requested)
        val sent = shadowOf(app).broadcastIntents.single()
        assertEquals(WATCH_FACE, sent.action)
        // The broadcast is explicit: it names the watch-face companion package rather than relying
        // on a filter.
        assertEquals("com.samsung.android.watch.watchface.companionhelper", sent.component!!.packageName)
    }
}
