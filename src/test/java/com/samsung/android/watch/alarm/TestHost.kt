package com.samsung.android.watch.alarm

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.picker.widget.SeslwTimePicker
import com.google.android.gms.wearable.WearableHost
import com.samsung.android.feature.SemCscFeature
import com.samsung.android.sdk.bixby2.Sbixby
import com.samsung.android.smartgesturesdk.SmartGestureSdk
import com.samsung.android.watch.alarm.model.AlarmItem
import com.samsung.android.watch.alarm.provider.AlarmProvider
import com.samsung.android.watch.alarm.viewmodel.AlarmService
import com.samsung.android.watch.alarm.viewmodel.CAlarmService
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Shared by the tests: runs the main looper while background work lands, clears the hosts, stores alarms. */
object TestHost {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Lets IO coroutines finish and runs what they post to the main looper. */
    fun idle(rounds: Int = 10) {
        repeat(rounds) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /**
     * The stand-ins keep process-wide state; each test starts from none, once the app's start
     * (the phone state loaded on IO, slowly in a fresh JVM, then the voice actions registered) has landed.
     */
    fun reset() {
        WearableHost.reset()
        SmartGestureSdk.reset()
        SemCscFeature.getInstance().clear()
        SamsungAnalytics.clearLogs()
        val prefs = app.getSharedPreferences("calarmData", 0)
        repeat(50) { if (!prefs.getBoolean("isInitialized", false)) idle(1) }
        repeat(100) { if (runCatching { Sbixby.getInstance().context }.getOrNull() !== app) idle(1) }
        idle()
    }

    /** Turns off shake-to-dismiss, theater mode, bezel touch and do-not-disturb, and forgets any ringing alarm. */
    fun quietAlerts() {
        listOf("setting_gesture_dismiss_on", "setting_theater_mode_on", "setting_touch_bezel_on", Settings.Global.ZEN_MODE)
            .forEach { Settings.Global.putInt(app.contentResolver, it, 0) }
        Robolectric.buildService(AlarmService::class.java).get().resetAlarmId()
        Robolectric.buildService(CAlarmService::class.java).get().resetAlarmId()
    }

    /** A watch alarm's columns: active, one-time, at [time], due at [alert], feature mask 3, else 0 or "", then [fill]. */
    fun alarmValues(time: Int = 730, alert: Long = 0, fill: AlarmItem.() -> Unit = {}): ContentValues = AlarmItem().apply {
        mActivate = 1; mCreateTime = 0; mAlertTime = alert; mAlarmTime = time; mRepeatType = 1; mFeatureMask = 3
    }.apply(fill).contentValues

    /** Stores [alarmValues] as a watch alarm; returns its id. */
    fun insertAlarm(time: Int = 730, alert: Long = 0, fill: AlarmItem.() -> Unit = {}): Int =
        AlarmProvider.getId(app.contentResolver.insert(AlarmProvider.CONTENT_URI, alarmValues(time, alert, fill))).toInt()

    /** Stores a watch alarm as the editor makes it: active, one-time at [hhmm], due next; returns its id. */
    fun addAlarm(hhmm: Int, snoozes: Int = 0): Int = insertAlarm(hhmm) {
        mFeatureMask = 0; mSnoozeDoneCount = snoozes; setCreateTime(); calculateFirstAlertTime(app)
    }

    /** The stored watch alarm [id]. */
    fun storedAlarm(id: Int): AlarmItem = app.contentResolver.query(AlarmProvider.CONTENT_URI, null, "_id = $id", null, null)!!
        .use { it.moveToFirst(); AlarmItem.createItemFromCursor(it) }

    /** Collects the local broadcasts of [action] from now on. */
    fun listen(action: String) = mutableListOf<Intent>().also { got ->
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { got.add(intent) }
        }, IntentFilter(action))
    }

    /** The messages the watch sent to the phone, as path to text. */
    fun sent() = WearableHost.getSentMessages(WearableHost.PHONE_NODE_ID).map { it.path to String(it.data) }

    /** The screen's time picker. */
    fun Activity.picker() = findViewById<SeslwTimePicker>(R.id.timepicker)

    /** Clicks view [id] and lets what it starts land. */
    fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
}
