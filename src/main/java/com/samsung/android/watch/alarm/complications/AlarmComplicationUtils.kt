/*
 * Pushes next-alarm changes to complications and to a watch-face helper.
 * sendUpdateToComplicationsIfRequired compares the next alert time with the cached
 * sNextAlertTimeComplication. On a change, it asks the system to refresh every complication from
 * AlarmComplicationProviderService and broadcasts to the companion helper's receiver.
 */
package com.samsung.android.watch.alarm.complications

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.wear.complications.ProviderUpdateRequester
import com.samsung.android.watch.alarm.util.FindNextAlarm
import com.samsung.android.watch.alarm.util.Logger

class AlarmComplicationUtils {
    companion object {
        private const val TAG = "AlarmComplicationUtils"

        /**
         * -1 means no alarm, or nothing sent yet. It lives in process memory, so it starts at -1
         * again after a restart.
         */
        var sNextAlertTimeComplication: Long = -1

        fun sendUpdateToComplicationsIfRequired(context: Context) {
            val nextAlarmItem = FindNextAlarm.getNextAlarmItem(context)
            // When there is no next alarm, updates go out on every call, even if the cache already
            // holds -1.
            if (nextAlarmItem == null || sNextAlertTimeComplication != nextAlarmItem.mAlertTime) {
                requestProviderUpdate(context)
                sendDataUpdateToWatchFace(context)
                sNextAlertTimeComplication = nextAlarmItem?.mAlertTime ?: -1
            }
        }

        fun requestProviderUpdate(context: Context) {
            Logger.i(TAG, "requestProviderUpdate")
            val complicationProviderRequester =
                ProviderUpdateRequester(
                    context, ComponentName(
                        context,
                        AlarmComplicationProviderService::class.java
                    )
                )
            complicationProviderRequester.requestUpdateAll()
        }

        fun sendDataUpdateToWatchFace(context: Context) {
            // The explicit component makes the broadcast reach only that receiver, and the intent
            // carries no extras.
            val receiverIntent = Intent("com.samsung.android.watch.ACTION_ALARM_DATA_UPDATE_TO_WATCH_FACE")
            receiverIntent.component =
                ComponentName(
                    "com.samsung.android.watch.watchface.companionhelper",
                    "com.samsung.android.watch.watchface.companionhelper.CommonDataBroadcastReceiver"
                )
            context.sendBroadcast(receiverIntent)
        }
    }
}
