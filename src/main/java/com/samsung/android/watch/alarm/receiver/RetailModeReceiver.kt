/*
 * Wipes this app's own data when a retail demo-reset broadcast arrives, by running the pm clear
 * shell command on the app's package name. Any other action is ignored.
 */
package com.samsung.android.watch.alarm.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.samsung.android.watch.alarm.util.Logger

/**
 * Retail Mode Receiver to clear Alarm app data
 */
class RetailModeReceiver : BroadcastReceiver() {
    private val TAG = "RetailModeReceiver"

    override fun onReceive(context: Context, intent: Intent) {
        Logger.i(TAG, "onReceive action : ${intent.action ?: "null"}")

        // Kotlin's equals on a nullable receiver is null-safe, so a null action simply does not
        // match.
        if (intent.action.equals("com.samsung.android.wear.retailmode.DEMO_RESET_STARTED")) {
            val packageName = context.packageName
            clearAppData(packageName)
        }
    }

    fun clearAppData(packageName: String) {
        try {
            // exec starts the command and returns without waiting for it. A failure to launch is
            // logged and swallowed, and the command's own result is never read.
            Runtime.getRuntime().exec("pm clear $packageName")
        } catch (e: Exception) {
            Logger.e(TAG, "failed to clearAppData : $e")
        }
    }
}
