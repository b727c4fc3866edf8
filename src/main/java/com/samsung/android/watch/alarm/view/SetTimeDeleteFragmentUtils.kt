package com.samsung.android.watch.alarm.view

import android.content.Context
import android.text.format.DateFormat
import androidx.picker.widget.SeslwTimePicker
import com.samsung.android.watch.alarm.util.Logger

class SetTimeDeleteFragmentUtils {
    companion object {
        const val TAG = "SetTimeDeleteFragmentUtils"

        fun setAmPmVisibility(context: Context, mTimePicker: SeslwTimePicker) {
            // The picker follows the device's 12/24-hour preference.
            if (DateFormat.is24HourFormat(context)) {
                mTimePicker.setIs24HourView(true)
            } else {
                mTimePicker.setIs24HourView(false)
            }
        }

        fun getAlarmTime(hour: Int, minutes: Int): Int {
            Logger.i(TAG, "getAlarmTime: hour = $hour, minutes = $minutes")
            // The time is packed as HHMM in one integer, e.g. 7:05 -> 705 and 23:59 -> 2359. The
            // minute must stay below 100 to decode back.
            return hour * 100 + minutes
        }

        fun setTimePickerUtils(context: Context, mTimePicker: SeslwTimePicker, hour: Int, minute: Int) {
            // The 12/24-hour mode is applied before the hour and minute are placed.
            setAmPmVisibility(context, mTimePicker)

            mTimePicker.minute = minute
            mTimePicker.hour = hour
        }

        fun setTextTitles(mTimePicker: SeslwTimePicker, hourText: String, minuteText: String) {
            // Number picker 0 shows hours and number picker 1 shows minutes.
            mTimePicker.getNumberPicker(0).setTitleText(hourText, true)
            mTimePicker.getNumberPicker(1).setTitleText(minuteText, true)
        }

        fun setDeleteAlarmOption(
            mTimePicker: SeslwTimePicker,
            isSameAlarm: Boolean,
            deleteText: String,
            nextText: String
        ) {
            // Change the label of button next when the user selects the same time that an existing alarm.
            if (isSameAlarm) {
                mTimePicker.setTimePickerButtonText(deleteText)
            } else {
                mTimePicker.setTimePickerButtonText(nextText)
            }
        }
    }
}
