package com.samsung.android.watch.alarm.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.picker.widget.SeslwTimePicker
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.util.SALogging
import com.samsung.android.watch.alarm.viewmodel.AlarmEditFragmentListener

/**
 * Fragment for setting or editing the time of an alarm.
 * Contains a timer picker allowing the user to choice hours and minutes for a new alarm or to save a edit alarm.
 */
class SetTimeDeleteFragment(mListener: AlarmEditFragmentListener) : AlarmEditFragment(mListener) {
    lateinit var mTimePicker: SeslwTimePicker
    /**
     * A new alarm starts at 6:00. In edit mode fillAlarmData() replaces these values before the
     * picker is set.
     */
    var mHour = 6
    var mMinute = 0
    private var mShowDeleteAlarm = false

    /**
     * Draw [SetTimeDeleteFragment]
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val timeView = inflater.inflate(R.layout.edit_fragment_set_time_delete, container, false)
        mTimePicker = timeView.findViewById(R.id.timepicker)

        initTimePicker()

        return timeView
    }

    fun initTimePicker() {
        val hour = resources.getString(R.string.hour_short_text)
        val minute = resources.getString(R.string.minute_short_text)
        SetTimeDeleteFragmentUtils.setTextTitles(mTimePicker, hour, minute)

        // Adjust menu if activity is launched by Edit.
        if (mItemViewModel.editType == "edit_alarm") {
            // This must run before setTimePicker() so the picker opens on the existing alarm's
            // time rather than 6:00.
            fillAlarmData()
            mShowDeleteAlarm = true
            SetTimeDeleteFragmentUtils.setDeleteAlarmOption(mTimePicker, mShowDeleteAlarm,
                resources.getString(R.string.delete_text),
                resources.getString(R.string.next_text)
            )
        } else {
            mShowDeleteAlarm = false
            SetTimeDeleteFragmentUtils.setDeleteAlarmOption(mTimePicker, mShowDeleteAlarm,
                resources.getString(R.string.delete_text),
                resources.getString(R.string.next_text)
            )
        }

        // This also writes mAlarmTime, so the item has a time even if the user never moves the
        // picker.
        setTimePicker()

        // Handle the delete or next button on the time picker.
        mTimePicker.timePickerButton.setOnClickListener {
            // mShowDeleteAlarm is updated together with the button label on every path, so the
            // action always matches the shown text.
            if (mShowDeleteAlarm) {
                SALogging.insertSaLog("002", "event0010", "WatchAlarm")
                mItemViewModel.deleteAlarm(context)
                activity?.finish() //finish the activity after deleting alarm
            } else {
                SALogging.insertSaLog("002", "event0008")
                onNextClicked()
            }
        }

        //Implemented listener to check when the user change the time and available to delete a alarm
        mTimePicker.setOnTimeChangedListener(object : SeslwTimePicker.OnTimeChangedListener {
            override fun onTimeChanged(view: SeslwTimePicker, hourOfDay: Int, minute: Int) {
                // monitor the time changed by the user
                mHour = view.hour
                mMinute = view.minute

                // The time is stored as hour * 100 + minute (see getAlarmTime).
                mItemViewModel.item.mAlarmTime = SetTimeDeleteFragmentUtils.getAlarmTime(mHour, mMinute)

                // The delete action is offered whenever the view model reports that the chosen
                // time matches the alarm.
                mShowDeleteAlarm = mItemViewModel.isSameAlarm
                SetTimeDeleteFragmentUtils.setDeleteAlarmOption(mTimePicker, mItemViewModel.isSameAlarm,
                    resources.getString(R.string.delete_text),
                    resources.getString(R.string.next_text)
                )
            }
        })
    }

    /**
     * Configures the appearance of the time picker and set its initial hour and minute.
     */
    fun setTimePicker() {
        context?.let {
            SetTimeDeleteFragmentUtils.setTimePickerUtils(it, mTimePicker, mHour, mMinute)
        }
        mItemViewModel.item.mAlarmTime = SetTimeDeleteFragmentUtils.getAlarmTime(mHour, mMinute)
    }

    /**
     * Extract the alarm hour and minute from the original alarm item.
     */
    fun fillAlarmData() {
        mHour = mItemViewModel.originalAlarmItem.getHourFromAlarmTime()
        mMinute = mItemViewModel.originalAlarmItem.getMinuteFromAlarmTime()
    }

    /**
     * Check if a button delete or next has to be shown.
     */
    fun refreshDeleteAlarmOption() {
        // This returns without changes until the view model is set up, because mItemViewModel is
        // read below.
        if (!viewModelInitialized()) {
            return
        }

        mShowDeleteAlarm = mItemViewModel.isSameAlarm
        SetTimeDeleteFragmentUtils.setDeleteAlarmOption(mTimePicker, mItemViewModel.isSameAlarm,
            resources.getString(R.string.delete_text),
            resources.getString(R.string.next_text)
        )
    }

    override fun onResume() {
        super.onResume()
        context?.let {
            // This is re-applied on every resume, so a 12/24-hour change made in system settings
            // while paused takes effect.
            SetTimeDeleteFragmentUtils.setAmPmVisibility(it, mTimePicker)
        }!!
    }
}
