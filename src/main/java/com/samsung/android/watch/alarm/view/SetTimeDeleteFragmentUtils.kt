/*
 * Stateless helpers that set up a SeslwTimePicker and encode the picked time, all kept in a
 * companion object with no shared state besides the log tag. setTimePickerUtils applies the
 * 12/24-hour mode before writing minute and hour. getAlarmTime packs the two values into one
 * integer, and setDeleteAlarmOption swaps the picker button's label.
 */
package com.samsung.android.watch.alarm.view

import android.content.Context
import android.text.format.DateFormat
import androidx.picker.widget.SeslwTimePicker
import com.samsung.android.watch.alarm.util.Logger

class SetTimeDeleteFragmentUtils {
    companion object {
        const val TAG = "SetTimeDeleteFragmentUtils"

        fun setAmPmVisibility(context: Context, timePicker: SeslwTimePicker) {
            // The mode follows the device's system 24-hour setting read through the given context.
            timePicker.setIs24HourView(DateFormat.is24HourFormat(context))
        }

        fun getAlarmTime(hour: Int, minutes: Int): Int {
            Logger.i(TAG, "getAlarmTime: hour = $hour, minutes = $minutes")
            // Example: hour 7, minute 5 gives 705; the split stays unambiguous while minutes stay
            // below 100.
            return hour * 100 + minutes
        }

        fun setTimePickerUtils(context: Context, timePicker: SeslwTimePicker, hour: Int, minute: Int) {
            setAmPmVisibility(context, timePicker)

            timePicker.minute = minute
            timePicker.hour = hour
        }

        fun setTextTitles(timePicker: SeslwTimePicker, hourText: String, minuteText: String) {
            timePicker.getNumberPicker(0).setTitleText(hourText, true)
            timePicker.getNumberPicker(1).setTitleText(minuteText, true)
        }

        /**
         * Only the label changes here; what a click does is decided by the caller.
         */
        fun setDeleteAlarmOption(
            timePicker: SeslwTimePicker,
            isSameAlarm: Boolean,
            deleteText: String,
            nextText: String
        ) {
            // Change the label of button next when the user selects the same time that an existing alarm.
            if (isSameAlarm) {
                timePicker.setTimePickerButtonText(deleteText)
            } else {
                timePicker.setTimePickerButtonText(nextText)
            }
        }
    }
}
