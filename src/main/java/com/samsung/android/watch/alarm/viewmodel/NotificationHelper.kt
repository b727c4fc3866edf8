/*
 * Builds the notification for a firing alarm or timer on a fixed channel and in a fixed group.
 * With a null item it returns a bare placeholder with timestamp 0 that does not auto-cancel.
 * Otherwise tapping the notification opens the item's own alert activity, with the item serialized
 * to bytes as an extra, and the text shows the formatted alert time.
 */
package com.samsung.android.watch.alarm.viewmodel

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.model.AlarmItemBase
import com.samsung.android.watch.alarm.util.AlarmUtils

class NotificationHelper {
    companion object {
        fun makeNotify(context: Context, item: AlarmItemBase?): Notification {
            val builder: NotificationCompat.Builder =
                NotificationCompat.Builder(context, "notification_channel_firing_alarm_and_timer")
            builder.setCategory(Notification.CATEGORY_ALARM)
            builder.setGroup("ALARM_GROUP_KEY")

            if (item == null) {
                builder.setWhen(0)
                builder.setAutoCancel(false)
            } else {
                val intent = Intent(context, item.alertActivityClass)
                intent.putExtra("com.samsung.android.watch.alarm.ALARM_DATA", item.getAsByteArray())

                val pendingIntent =
                    PendingIntent.getActivity(context, item.hashCode(), intent, 0)

                builder.setWhen(item.mAlertTime)
                builder.setContentTitle(context.resources.getString(R.string.alarm_text))
                builder.setContentIntent(pendingIntent)
                builder.setContentText(
                    context.resources.getString(
                        R.string.alarm_notify_snooze_text,
                        AlarmUtils.getAlarmTimeString(context, item.mAlertTime)
                    )
                )
            }
            return builder.build()
        }
    }
}
