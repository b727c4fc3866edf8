package com.samsung.android.watch.alarm.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.samsung.android.watch.alarm.R

object NotificationChannelUtils {
    private const val TAG = "NotificationChannelUtils"
    private const val CHANNEL_FIRING_ALARM_AND_TIMER = "notification_channel_firing_alarm_and_timer"

    fun createAllChannels(context: Context) {
        val channel = NotificationChannel(
            CHANNEL_FIRING_ALARM_AND_TIMER,
            context.getString(R.string.notification_channel_firing_alarm_and_timer_name),
            NotificationManager.IMPORTANCE_HIGH
        )
        // The ringing itself plays through AlarmPlayer, so the channel stays silent.
        channel.setSound(null, null)
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .createNotificationChannel(channel)
        Logger.i(TAG, "createAllChannels")
    }
}
