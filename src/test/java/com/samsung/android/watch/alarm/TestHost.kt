package com.samsung.android.watch.alarm

import android.os.Looper
import com.google.android.gms.wearable.WearableHost
import com.samsung.android.feature.SemCscFeature
import com.samsung.android.smartgesturesdk.SmartGestureSdk
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Shared by the tests: runs the main looper while background work lands, and clears the hosts. */
object TestHost {
    /** Lets IO coroutines finish and runs what they post to the main looper. */
    fun idle(rounds: Int = 10) {
        repeat(rounds) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /**
     * The stand-ins keep process-wide state; each test starts from none, once the app's start
     * (the phone state loaded on IO, slowly in a fresh JVM) has landed.
     */
    fun reset() {
        WearableHost.reset()
        SmartGestureSdk.reset()
        SemCscFeature.getInstance().clear()
        SamsungAnalytics.clearLogs()
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("calarmData", 0)
        repeat(50) { if (!prefs.getBoolean("isInitialized", false)) idle(1) }
        idle()
    }
}
