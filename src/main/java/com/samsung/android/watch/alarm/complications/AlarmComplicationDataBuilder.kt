/*
 * Turns the next alarm, or its absence, into short-text or long-text complication data.
 * AlarmComplicationProviderService builds one instance per update and calls the build method that
 * fits the requested type. Both forms share the same tap action, and only the short form carries
 * the icon.
 */
package com.samsung.android.watch.alarm.complications

import android.app.PendingIntent
import android.content.Context
import androidx.wear.complications.data.ComplicationData
import androidx.wear.complications.data.ComplicationText
import androidx.wear.complications.data.LongTextComplicationData
import androidx.wear.complications.data.MonochromaticImage
import androidx.wear.complications.data.ShortTextComplicationData
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.model.AlarmItemBase
import com.samsung.android.watch.alarm.util.AlarmUtils
import com.samsung.android.watch.alarm.util.Logger

private const val TAG = "AlarmComplicationDataBuilder"

internal class AlarmComplicationDataBuilder(private val nextAlarmItem: AlarmItemBase?,
                                            private val showAlarmsPendingIntent: PendingIntent,
                                            private val monochromaticImage: MonochromaticImage) {

    /**
     * With no next alarm the text is the no_alarms resource string. Otherwise it is the alert time
     * as formatted by AlarmUtils.
     */
    fun buildComplicationDataShort(context: Context): ComplicationData {
        val text = if (nextAlarmItem != null) {
            AlarmUtils.getAlarmTimeString(context, nextAlarmItem.mAlertTime)
        } else {
            context.getString(R.string.no_alarms)
        }
        Logger.i(TAG, "buildComplicationDataShort text = $text")
        return ShortTextComplicationData.Builder(ComplicationText.plain(text)).run {
            setImage(monochromaticImage)
            setTapAction(showAlarmsPendingIntent)
            build()
        }
    }

    fun buildComplicationDataLong(context: Context): ComplicationData {
        val text = if (nextAlarmItem != null) {
            // The "Alarm at" prefix is a fixed literal, while the no-alarm text comes from
            // resources.
            val parsedTime = AlarmUtils.getAlarmTimeString(context, nextAlarmItem.mAlertTime)
            "Alarm at $parsedTime"
        } else {
            context.getString(R.string.no_alarms)
        }
        Logger.i(TAG, "buildComplicationDataShort text = $text")
        // No image is set here, so long text shows without the icon.
        return LongTextComplicationData.Builder(ComplicationText.plain(text)).run {
            setTapAction(showAlarmsPendingIntent)
            build()
        }
    }
}
