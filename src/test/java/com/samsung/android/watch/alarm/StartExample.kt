package com.samsung.android.watch.alarm

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.WearableHost
import com.samsung.android.watch.alarm.sync.AlarmSyncService
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's start command, not a test: the hosts' part only. The watch holds one stored alarm
 * and the paired phone (the Wearable stand-in) reports its Clock app, notifications and one alarm
 * to the sync service. The Application comes from the manifest, the launcher activity is the one
 * the package manager resolves for MAIN/LAUNCHER; the main looper runs a while, then the texts of
 * the visible views are printed row by row.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        app.contentResolver.insert(Uri.parse("content://${app.packageName}/alarm"), ContentValues().apply {
            put("active", 0); put("createtime", 0L); put("alerttime", 0L); put("alarmtime", 730)
            put("repeattype", 0); put("snzcount", 0); put("vibrationpattern", 0); put("featuremask", 3)
            put("alarmtone", 0); put("alarmuri", "content://settings/system/alarm_alert"); put("name", "")
        })
        playPhone(app)
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(main, 0).first().activityInfo
        main.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<Activity>
        val activity = Robolectric.buildActivity(type, main).setup().get()
        repeat(20) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val rows = sortedMapOf<Int, MutableList<Pair<Int, String>>>()
        collect(activity.window.decorView, rows)
        println("== ${info.name} ==")
        rows.values.forEach { row -> println(row.sortedBy { it.first }.joinToString("  |  ") { it.second }) }
    }

    /** The paired phone as the Wearable service delivers it: reachable, its Clock app, one alarm. */
    private fun playPhone(app: Context) {
        WearableHost.connectPhone(true)
        val sync = Robolectric.buildService(AlarmSyncService::class.java).create().get()
        sync.onCapabilityChanged(WearableHost.setPhoneCapability("/c_alarm/capability", true))
        sync.onDataChanged(WearableHost.putDataItem("/c_alarm/clockpackage_info", DataMap().apply {
            putBoolean("install", true); putInt("v", 1200709000); putLong("long_v", 1200709000L)
        }))
        val alarm = JSONObject(mapOf("id" to 1, "alarmName" to "Gym", "alarmTime" to 615, "active" to 1,
            "snz" to 1, "alertTime" to 0L, "snzDuration" to 5, "snzRepeat" to 3, "snzCount" to 0,
            "alarmSoundType" to 0, "dailyBr" to 0, "rep" to 0, "order" to 0, "currentTime" to 0L))
        sync.onDataChanged(WearableHost.putDataItem("/c_alarm/item/1", DataMap().apply {
            putString("alarmItem", alarm.toString())
        }))
        repeat(10) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun collect(view: View, rows: MutableMap<Int, MutableList<Pair<Int, String>>>) {
        if (!view.isShown) return
        if (view is TextView && !view.text.isNullOrBlank()) {
            val at = IntArray(2).also { view.getLocationOnScreen(it) }
            rows.getOrPut(at[1]) { mutableListOf() }.add(at[0] to view.text.toString())
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it), rows) }
    }
}
