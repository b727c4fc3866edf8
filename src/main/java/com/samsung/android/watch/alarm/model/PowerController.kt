package com.samsung.android.watch.alarm.model

import android.content.Context
import android.os.PowerManager
import android.os.SystemClock
import com.samsung.android.watch.alarm.util.Logger

class PowerController {
    private var mPartialLock: PowerManager.WakeLock? = null
    private var mDimLock: PowerManager.WakeLock? = null

    /**
     * Keeps the CPU awake for timeoutMs; the lock releases itself then. A null context does
     * nothing.
     */
    fun acquirePartial(context: Context?, tag: String, timeoutMs: Int) {
        val pm = context?.getSystemService(Context.POWER_SERVICE) as PowerManager? ?: return
        mPartialLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag).apply {
            setReferenceCounted(false)
            acquire(timeoutMs.toLong())
        }
        Logger.i(TAG, "acquirePartial $tag $timeoutMs")
    }

    /**
     * Turns the screen on (dim at least) for timeoutMs, or until releaseDim.
     */
    @Suppress("DEPRECATION")
    fun acquireDim(context: Context, tag: String, timeoutMs: Int) {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        mDimLock?.release()
        mDimLock = pm.newWakeLock(
            PowerManager.SCREEN_DIM_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP, tag
        ).apply {
            setReferenceCounted(false)
            acquire(timeoutMs.toLong())
        }
        Logger.i(TAG, "acquireDim $tag $timeoutMs")
    }

    fun releaseDim() {
        mDimLock?.release()
        mDimLock = null
        Logger.i(TAG, "releaseDim")
    }

    /**
     * PowerManager.goToSleep is a system API, so it is reached by reflection; without it the
     * screen times out by itself.
     */
    fun goToSleep(context: Context) {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        try {
            PowerManager::class.java.getMethod("goToSleep", Long::class.javaPrimitiveType)
                .invoke(pm, SystemClock.uptimeMillis())
        } catch (e: Exception) {
            Logger.e(TAG, "goToSleep $e")
        }
    }

    companion object {
        private const val TAG = "PowerController"
    }
}
