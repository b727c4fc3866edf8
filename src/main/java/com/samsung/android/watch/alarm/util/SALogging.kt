package com.samsung.android.watch.alarm.util

import com.samsung.context.sdk.samsunganalytics.LogBuilders.EventBuilder
import com.samsung.context.sdk.samsunganalytics.LogBuilders.ScreenViewBuilder
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics

/**
 * Every sender writes a local log line first, then sends. Exceptions from SamsungAnalytics are
 * caught and only logged, so callers see no analytics failure.
 */
object SALogging {

    /**
     * Send an SA screen view log
     *
     * @param screenID  Current screenID (short name)
     */
    fun insertSaLog(screenID: String) {
        Logger.i("AlarmWatch_SA", "screenID = $screenID")
        try {
            SamsungAnalytics.getInstance()
                .sendLog(ScreenViewBuilder().setScreenView(screenID).build())
        } catch (e: Exception) {
            Logger.i("AlarmWatch_SA", "Exception : $e")
        }
    }

    /**
     * Send an SA event log
     *
     * @param screenID  Current screenID (short name)
     * @param event     The Event name (short name)
     */
    fun insertSaLog(screenID: String, event: String) {
        // This overload and the Long and String ones below are picked by the type of the third
        // argument.
        Logger.i("AlarmWatch_SA", "screenID = $screenID / event = $event")
        try {
            SamsungAnalytics.getInstance().sendLog(
                EventBuilder().setScreenView(
                    screenID
                )
                    .setEventName(event).build()
            )
        } catch (e: Exception) {
            Logger.i("AlarmWatch_SA", "Exception : $e")
        }
    }

    /**
     * Send an SA event log with a value
     *
     * @param screenID  Current screenID (short name)
     * @param event     The Event name (short name)
     * @param value     The event value
     */
    fun insertSaLog(screenID: String, event: String, value: Long) {
        Logger.i("AlarmWatch_SA", "screenID = $screenID / event = $event / value = $value")
        try {
            SamsungAnalytics.getInstance().sendLog(
                EventBuilder().setScreenView(
                    screenID
                )
                    .setEventName(event)
                    .setEventValue(value).build()
            )
        } catch (e: Exception) {
            Logger.i("AlarmWatch_SA", "Exception : $e")
        }
    }

    /**
     * Send an SA event log with a detail dimension
     *
     * @param screenID  Current screenID (short name)
     * @param event     The Event name (short name)
     * @param detail    Detail value such as String (short name)
     */
    fun insertSaLog(screenID: String, event: String, detail: String) {
        Logger.i(
            "AlarmWatch_SA", "screenID = $screenID / event = $event / detail = $detail"
        )
        // The detail goes under the "det" key in a new map on every call.
        val dimension: MutableMap<String, String> = HashMap()
        dimension["det"] = detail
        try {
            SamsungAnalytics.getInstance().sendLog(
                EventBuilder().setScreenView(
                    screenID
                )
                    .setEventName(event)
                    .setDimension(dimension).build()
            )
        } catch (e: Exception) {
            Logger.i("AlarmWatch_SA", "Exception : $e")
        }
    }

    /**
     * Send an SA event log with the alarm's sound and vibration setting as detail
     *
     * @param screenID  Current screenID (short name)
     * @param event     The Event name (short name)
     * @param isSound   Boolean value of sound
     * @param isVib     Boolean value of vibration
     */
    fun setSaLogOnAlarmSave(screenID: String, event: String, isSound: Boolean, isVib: Boolean) {
        if (isSound && isVib) {
            insertSaLog(screenID, event, "Sound and vibration")
        } else if (isSound) {
            insertSaLog(screenID, event, "Sound only")
        } else if (isVib) {
            insertSaLog(screenID, event, "Vibration only")
        } else {
            insertSaLog(screenID, event, "Muted")
        }
    }
}
