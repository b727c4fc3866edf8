/*
 * Complication provider that answers watch-face update requests with the next alarm. For each
 * update it looks up the next alarm and creates a pending intent for the SHOW_ALARMS action. It
 * passes both, with the icon, to AlarmComplicationDataBuilder and returns short or long text
 * through the callback.
 */
package com.samsung.android.watch.alarm.complications

import android.app.PendingIntent
import android.content.Intent
import android.graphics.drawable.Icon
import androidx.wear.complications.ComplicationProviderService
import androidx.wear.complications.data.ComplicationData
import androidx.wear.complications.data.ComplicationType
import androidx.wear.complications.data.MonochromaticImage
import androidx.wear.complications.data.MonochromaticImageComplicationData
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.util.FindNextAlarm
import com.samsung.android.watch.alarm.util.Logger

private const val TAG = "AlarmComplicationProviderService"

class AlarmComplicationProviderService : ComplicationProviderService() {

    override fun onComplicationUpdate(complicationId: Int, type: ComplicationType, resultCallback: ComplicationProviderService.ComplicationUpdateCallback) {
        Logger.i(TAG, "onComplicationUpdate $complicationId $type")
        val nextAlarmItem = FindNextAlarm.getNextAlarmItem(this)
        // Request code 0 with FLAG_UPDATE_CURRENT means every update reuses one PendingIntent. The
        // intent has only an action, so the activity is resolved by intent filter.
        val showAlarmsPendingIntent = PendingIntent.getActivity(this, 0, Intent("com.samsung.android.watch.alarm.SHOW_ALARMS"), PendingIntent.FLAG_UPDATE_CURRENT)
        val dataBuilder = AlarmComplicationDataBuilder(nextAlarmItem, showAlarmsPendingIntent, monochromaticImage)

        // For any other type the callback is never called; the case is only logged.
        when (type) {
            ComplicationType.SHORT_TEXT -> resultCallback.onUpdateComplication(dataBuilder.buildComplicationDataShort(this))
            ComplicationType.LONG_TEXT -> resultCallback.onUpdateComplication(dataBuilder.buildComplicationDataLong(this))
            else -> Logger.e(TAG, "onComplicationUpdate invalid type = $type")
        }
    }

    /**
     * The requested type is ignored, and the preview is always the icon alone.
     */
    override fun getPreviewData(type: ComplicationType): ComplicationData {
        return MonochromaticImageComplicationData.Builder(monochromaticImage).build()
    }

    /**
     * Builds a new Icon and image on every access, using the service as Context.
     */
    val monochromaticImage: MonochromaticImage
    get() {
        val icon: Icon = Icon.createWithResource(this, R.drawable.ic_complication_alarm)
        return MonochromaticImage.Builder(icon).build()
    }
}
