package com.samsung.android.watch.alarm

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's start command, not a test: Android's part only. The Application comes from the
 * manifest, the launcher activity is the one the package manager resolves for MAIN/LAUNCHER;
 * the main looper runs a while, then the texts of the visible views are printed row by row.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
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

    private fun collect(view: View, rows: MutableMap<Int, MutableList<Pair<Int, String>>>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) {
            val at = IntArray(2).also { view.getLocationOnScreen(it) }
            rows.getOrPut(at[1]) { mutableListOf() }.add(at[0] to view.text.toString())
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it), rows) }
    }
}
