/*
 * Shows a time picker for an existing alarm, with a single button that either deletes the alarm or
 * moves on to the next edit step. initTimePicker loads the original hour and minute, labels the
 * button Delete, applies the time to the picker and writes it into the view model item. Every time
 * change stores the new time in the item and asks the view model whether it still matches the
 * original alarm. A match shows Delete, anything else shows Next. refreshDeleteAlarmOption repeats
 * that check for outside callers.
 */
package com.samsung.android.watch.alarm.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.picker.widget.SeslwTimePicker
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.util.SALogging
import com.samsung.android.watch.alarm.viewmodel.AlarmEditFragmentListener

internal class CSetTimeDeleteFragment(mListener: AlarmEditFragmentListener)
    : CAlarmEditFragment(mListener) {

    /**
     * The picker is assigned only in onCreateView, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mTimePicker: SeslwTimePicker
        private set
    /**
     * These defaults are replaced by fillAlarmData before the picker is set up.
     */
    var mHour: Int = 6
    var mMinute: Int = 0
    /**
     * True makes the picker button delete the alarm, and false makes it act as Next.
     */
    private var mShowDeleteAlarm = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.edit_fragment_set_time_delete, container, false)

        mTimePicker = root.findViewById<SeslwTimePicker>(R.id.timepicker)
        // This call must follow the assignment above, because initTimePicker uses mTimePicker
        // throughout.
        initTimePicker()

        return root
    }

    fun initTimePicker() {
        val hour = resources.getString(R.string.hour_short_text)
        val minute = resources.getString(R.string.minute_short_text)
        SetTimeDeleteFragmentUtils.setTextTitles(mTimePicker, hour, minute)
        // fillAlarmData runs before setTimePicker so the picker shows the original time, not 6:00.
        fillAlarmData()
        // The original time is unchanged at this point, so Delete is shown without asking the view
        // model.
        mShowDeleteAlarm = true
        SetTimeDeleteFragmentUtils.setDeleteAlarmOption(mTimePicker, mShowDeleteAlarm,
                resources.getString(R.string.delete_text),
                resources.getString(R.string.next_text))
        setTimePicker()
        mTimePicker.timePickerButton.setOnClickListener() {
            // The branch follows mShowDeleteAlarm as last set by the time listener or by
            // refreshDeleteAlarmOption.
            if (mShowDeleteAlarm) {
                SALogging.insertSaLog("002", "event0010", "PhoneAlarm")
                context?.let {
                    mItemViewModel.deleteAlarm(it)
                }
                // The activity finishes even when a null context skipped the delete.
                activity?.finish()
            } else {
                // Only the Next path checks the bedtime rule. An invalid bedtime shows a toast and
                // keeps the user on this screen.
                if (!mItemViewModel.checkBedtimeValid()) {
                    val toastMessage = mItemViewModel.getBedtimeInvalidToastString(context)
                    Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
                onNextClicked()
            }
        }

        mTimePicker.setOnTimeChangedListener { view, hour, minute ->
            mHour = view.hour
            mMinute = view.minute

            // For example, moving the picker to 7:30 stores getAlarmTime(7, 30) before isSameAlarm
            // runs, so the comparison sees the new time.
            mItemViewModel.getItem().mAlarmTime = SetTimeDeleteFragmentUtils.getAlarmTime(mHour, mMinute)

            mShowDeleteAlarm = mItemViewModel.isSameAlarm()
            SetTimeDeleteFragmentUtils.setDeleteAlarmOption(mTimePicker,
                    mItemViewModel.isSameAlarm(), resources.getString(R.string.delete_text),
                    resources.getString(R.string.next_text))
        }
    }

    fun setTimePicker() {
        context?.let {
            SetTimeDeleteFragmentUtils.setTimePickerUtils(it, mTimePicker, mHour, mMinute)
        }
        // The item's time is written even when a null context left the picker unchanged.
        mItemViewModel.getItem().mAlarmTime = SetTimeDeleteFragmentUtils.getAlarmTime(mHour, mMinute)
    }

    fun fillAlarmData() {
        mHour = mItemViewModel.originalAlarmItem.getHourFromAlarmTime()
        mMinute = mItemViewModel.originalAlarmItem.getMinuteFromAlarmTime()
    }

    fun refreshDeleteAlarmOption() {
        // This returns early when the view model is not ready yet. Past this check, mTimePicker
        // must already be assigned.
        if (!viewModelInitialized()) {
            return
        }
        mShowDeleteAlarm = mItemViewModel.isSameAlarm()
        SetTimeDeleteFragmentUtils.setDeleteAlarmOption(mTimePicker,
                mItemViewModel.isSameAlarm(), resources.getString(R.string.delete_text),
                resources.getString(R.string.next_text))
    }

    override fun onResume() {
        super.onResume()
        context?.let {
            // AM/PM visibility is applied again on every resume.
            SetTimeDeleteFragmentUtils.setAmPmVisibility(it, mTimePicker)
        }!!
    }
}
