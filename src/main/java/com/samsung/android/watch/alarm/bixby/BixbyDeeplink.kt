package com.samsung.android.watch.alarm.bixby

import android.content.Context
import com.samsung.android.sdk.bixby2.Sbixby
import com.samsung.android.watch.alarm.util.Logger

private const val TAG = "BixbyDeepLink"

/**
 * BixbyDeeplink class is to register as a Capsule to Bixby.
 * Also Register action handlers to Capsule to handle action messages triggered by Bixby.
 */
internal class BixbyDeeplink {
    /**
     * Register Capsule Instance to Bixby
     */
    fun registerInstanceToCapsule(context: Context) {
        // Must run before registerActionHandler, which needs Sbixby.getInstance to succeed.
        Sbixby.initialize(context)
    }

    /**
     * Register Capsule Action Handler to Bixby
     */
    fun registerActionHandler() {
        // Every action name shares one handler instance; if getInstance throws
        // IllegalStateException, no action is registered.
        try {
            Logger.i(TAG, "registerActionHandler()")
            val sbi = Sbixby.getInstance()
            val handler = BixbyActionHandler()

            sbi.addActionHandler("SetAlarm", handler)
            sbi.addActionHandler("FindAlarms", handler)
            sbi.addActionHandler("EnableAlarms", handler)
            sbi.addActionHandler("DisableAlarms", handler)
            sbi.addActionHandler("EditAlarm", handler)
            sbi.addActionHandler("DeleteAlarms", handler)
            sbi.addActionHandler("DismissAlarm", handler)
            sbi.addActionHandler("SnoozeAlarm", handler)
            sbi.addActionHandler("OpenAlarms", handler)
            sbi.addActionHandler("ShowUpcomingAlarm", handler)
        } catch (e: IllegalStateException) {
            Logger.e(TAG, "Bixby Instance is null")
        }
    }
}
