package com.samsung.android.watch.alarm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.WearableHost
import com.samsung.android.watch.alarm.model.CAlarmItemModel
import com.samsung.android.watch.alarm.sync.AlarmSyncService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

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
        TestHost.insertAlarm { mActivate = 0; mRepeatType = 0; mSoundUri = "content://settings/system/alarm_alert" }
        playPhone(app)
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(main, 0).first().activityInfo
        main.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<Activity>
        val activity = Robolectric.buildActivity(type, main).setup().get()
        TestHost.idle(20)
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
        val alarm = CAlarmItemModel(1, "Gym", 615, 1, 1, 0L, 5, 3, 0, mRepeatType = 0, mCurrentTime = 0L).toJSON()
        sync.onDataChanged(WearableHost.putDataItem("/c_alarm/item/1", DataMap().apply {
            putString("alarmItem", alarm.toString())
        }))
        TestHost.idle()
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
