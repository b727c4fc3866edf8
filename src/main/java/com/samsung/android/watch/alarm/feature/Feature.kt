/*
 * Reads device configuration through SemCscFeature and turns it into the alarm app's feature
 * answers. The two low-level readers catch NullPointerException, and every higher-level query is
 * built on them.
 */
package com.samsung.android.watch.alarm.feature

import com.samsung.android.feature.SemCscFeature
import com.samsung.android.watch.alarm.util.Logger

class Feature {

    companion object {
        val TAG = "Feature"

        /**
         * Returns false both when the flag is off and when the lookup throws NullPointerException,
         * so callers cannot tell the two cases apart.
         */
        fun getCscEnableStatus(name: String?): Boolean {
            return try {
                SemCscFeature.getInstance().getBoolean(name)
            } catch (e: NullPointerException) {
                Logger.e(TAG, "NullPointerException occurs")
                false
            }
        }

        fun getCscString(name: String?): String {
            // Starts as an empty string and keeps that value if the lookup throws, so a failed
            // read gives an empty string rather than null.
            var value: String = ""
            try {
                value = SemCscFeature.getInstance().getString(name)
            } catch (e: NullPointerException) {
                Logger.e(TAG, "NullPointerException occurs")
            }

            return value;
        }

        fun isSupportHolidayAlarm(): Boolean {
            // The || chain stops at the first true flag, so once one is found the later flags are
            // neither read nor logged.
            val isSupport = isSupportSubstituteHolidayAlarm()
                    || getCscEnableStatus("CscFeature_Clock_SupportAlarmOptionMenuForHoliday")
                    || isSupportChnHolidayAlarm()
            Logger.i(TAG, "isSupportHolidayAlarm = $isSupport")
            return isSupport
        }

        fun isSupportSubstituteHolidayAlarm(): Boolean {
            return getCscEnableStatus("CscFeature_Clock_SupportAlarmSubstituteHolidayMenu")
        }

        fun isSupportChnHolidayAlarm(): Boolean {
            return getCscEnableStatus("CscFeature_Clock_SupportAlarmOptionMenuForWorkingDay")
        }

        fun getWeekDayColor(): String {
            val weekDayColor = getCscString("CscFeature_Calendar_SetColorOfDays")
            Logger.i(TAG, "weekDayColor $weekDayColor")
            return weekDayColor
        }

        fun isBixbySupported(): Boolean {
            // Returns true without reading any configuration flag.
            return true;
        }
    }

}
