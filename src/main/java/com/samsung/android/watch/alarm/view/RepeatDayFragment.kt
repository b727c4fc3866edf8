/*
 * A weekday-repeat picker step in the alarm editor: it maps seven toggle buttons to weekdays from
 * the locale's first day of week and the layout direction. It turns the checked buttons into a
 * repeat bitmask. That mask is written into the shared item view model on every toggle and again
 * when the user presses next, which then saves and finishes the activity. In edit mode the buttons
 * are preloaded from the item's repeat days. In create mode the value from the buttons' initial
 * state is stored as soon as the view is built.
 */
package com.samsung.android.watch.alarm.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.ToggleButton
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.model.Alarm
import com.samsung.android.watch.alarm.model.AlarmItem
import com.samsung.android.watch.alarm.util.AccessibilityUtils
import com.samsung.android.watch.alarm.util.Logger
import com.samsung.android.watch.alarm.util.SALogging
import com.samsung.android.watch.alarm.util.StateUtils
import com.samsung.android.watch.alarm.util.WeekDayColorParser
import com.samsung.android.watch.alarm.viewmodel.AlarmEditFragmentListener
import java.util.Calendar

class RepeatDayFragment(listener: AlarmEditFragmentListener) : AlarmEditFragment(listener) {

    val mRepeatBtn: Array<ToggleButton?> = arrayOfNulls(7)
    /**
     * Calendar numbers days 1 (Sunday) to 7 (Saturday), so this gives 0 to 6 in the same order as
     * weekDayIds.
     */
    val mStartDay = Calendar.getInstance().firstDayOfWeek - 1  // 0:sunday ~ 6:saturday
    /**
     * Indexed by weekday (0 is Sunday), not by button position, so lookups go through getWeekDay
     * first.
     */
    val mRedColorDays: List<Boolean> = WeekDayColorParser.getRedColorDays()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.edit_fragment_repeat_day, container, false)

        initRepeatButtons(view)

        val repeatDayHeader = view.findViewById<TextView>(R.id.repeat_day_header)
        repeatDayHeader.isSelected = true
        val repeatDayNext = view.findViewById<TextView>(R.id.repeat_day_next)
        repeatDayNext.isSelected = true
        repeatDayNext.setOnClickListener {
            val item: AlarmItem = mItemViewModel.item
            SALogging.setSaLogOnAlarmSave("003", "event0012", item.isSoundOn, item.isVibrationOn)

            item.setRepeatType(getAlarmRepeatValue())
            saveAlarm()
            callFinishActivity()
        }
        AccessibilityUtils.setButtonContentDescription(context, view.findViewById<TextView>(R.id.repeat_day_next), R.string.save_text)

        // Runs after initRepeatButtons, so the stored value reflects the buttons as the layout
        // creates them, since nothing was preloaded.
        if (mItemViewModel.editType == "create_alarm") {
            mItemViewModel.item.setRepeatType(getAlarmRepeatValue())
        }
        return view
    }

    fun initRepeatButtons(view: View) {
        var weekDayIndex: Int
        var weekDayId: Int

        // find the repeat day buttons
        mRepeatBtn[0] = view.findViewById(R.id.repeat_0)
        mRepeatBtn[1] = view.findViewById(R.id.repeat_1)
        mRepeatBtn[2] = view.findViewById(R.id.repeat_2)
        mRepeatBtn[3] = view.findViewById(R.id.repeat_3)
        mRepeatBtn[4] = view.findViewById(R.id.repeat_4)
        mRepeatBtn[5] = view.findViewById(R.id.repeat_5)
        mRepeatBtn[6] = view.findViewById(R.id.repeat_6)

        // The preload happens before the change listeners are attached below, so restoring saved
        // days does not fire setRepeatType.
        if (mItemViewModel.editType == "edit_alarm") {
            setRepeatDaysBtn(mItemViewModel.item.getRepeatDays())
        }

        val weekDayIds: Array<Int> = arrayOf(R.string.sun, R.string.mon, R.string.tues,
            R.string.wed, R.string.thu, R.string.fri, R.string.sat)
        val weekDayContentDescriptionIds: Array<Int> = arrayOf(R.string.sunday, R.string.monday, R.string.tuesday,
            R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday)

        // set week day
        for (i in 0..6) {
            weekDayIndex = getWeekDay(i)
            weekDayId = weekDayIds[weekDayIndex]
            mRepeatBtn[i]?.text = getString(weekDayId)
            mRepeatBtn[i]?.textOff = getString(weekDayId)
            mRepeatBtn[i]?.textOn = getString(weekDayId)
            // Sets the initial spoken label so it matches the preloaded checked state.
            setRepeatBtnContentDescription(mRepeatBtn[i]?.isChecked?:false, i, weekDayContentDescriptionIds)

            // if the day has red color, set text color day
            if (mRedColorDays[weekDayIndex]) {
                // Red days get their color once here, and setRepeatBtnTextColor leaves them alone
                // on later toggles.
                mRepeatBtn[i]?.setTextColor(context?.getColor(R.color.text_sunday_color)!!)
            }

            // Rebuilds the whole mask from all seven buttons on every toggle, rather than flipping
            // one bit.
            mRepeatBtn[i]?.setOnCheckedChangeListener { _: CompoundButton?, _: Boolean ->
                mItemViewModel.item.setRepeatType(getAlarmRepeatValue())
                setRepeatBtnTextColor(mRepeatBtn[i]?.isChecked?:false, i)
                setRepeatBtnContentDescription(mRepeatBtn[i]?.isChecked?:false, i, weekDayContentDescriptionIds)
            }
        }
    }

    /**
     * Builds the spoken label from the checked or unchecked word plus the full weekday name for
     * the day at this button position.
     */
    fun setRepeatBtnContentDescription(checked: Boolean, index: Int, weekDayContentDescriptionIds: Array<Int>) {
        val weekDayIndex = getWeekDay(index)
        mRepeatBtn[index]?.contentDescription = if (checked)
            getString(R.string.btn_checked) + ", " + getString(weekDayContentDescriptionIds[weekDayIndex])
        else
            getString(R.string.btn_notchecked) + ", " + getString(weekDayContentDescriptionIds[weekDayIndex])
    }

    /**
     * Checked buttons get black text and unchecked ones white; red days keep their fixed color.
     */
    fun setRepeatBtnTextColor(checked: Boolean, index: Int) {
        val weekDayIndex = getWeekDay(index)

        // if the day has red color, did not change color
        if (mRedColorDays[weekDayIndex]) {
            return
        }
        if (checked) {
            mRepeatBtn[index]?.setTextColor(context?.getColor(R.color.black)!!)
        } else {
            mRepeatBtn[index]?.setTextColor(context?.getColor(R.color.white)!!)
        }
    }

    /**
     * ORs in the Alarm.REPEAT_DAYS entry for each checked button's weekday, and returns 0 when
     * none are checked.
     */
    fun getCheckDay(): Int {
        var weekDay: Int
        val repeatDays = Alarm.REPEAT_DAYS
        var repeatValue = 0x0

        for (i in 0..6) {
            weekDay = getWeekDay(i)
            if (mRepeatBtn[i]?.isChecked == true) {
                repeatValue = repeatValue or repeatDays[weekDay]
            }
        }
        Logger.i(TAG, "getCheckDay : $repeatValue")
        return repeatValue
    }

    /**
     * In LTR layouts with a Monday start (mStartDay 1), index 0 maps to 1 and index 6 maps to 0.
     * In RTL layouts with a Sunday start, indices 0 to 3 map to 3, 2, 1, 0 and indices 4 to 6 map
     * to 6, 5, 4.
     */
    fun getWeekDay(index: Int): Int {
        return if (StateUtils.isRtl()) {
            if (index <= 3) {
                (mStartDay + 3 - index) % 7
            } else {
                (mStartDay + 6 - (index - 4)) % 7
            }
        } else {
            (index + mStartDay) % 7
        }
    }

    /**
     * When days are checked the mask gets 0x5 added; with no days checked the result is exactly
     * 0x1.
     */
    fun getAlarmRepeatValue(): Int {
        val day: Int = getCheckDay()
        var repeatValue = day
        if (day != 0) {
            repeatValue = repeatValue or 0x5
        } else {
            repeatValue = repeatValue or 0x1
        }
        Logger.i(TAG, "getAlarmRepeatValue : 0x${Integer.toHexString(repeatValue)}")
        return repeatValue
    }

    /**
     * repeatDays is read by weekday index with 1 meaning set, so it needs at least seven entries.
     * Each button's text color is refreshed to match its new state.
     */
    fun setRepeatDaysBtn(repeatDays: List<Int>) {
        for (i in 0..6) {
            mRepeatBtn[i]?.isChecked = repeatDays[getWeekDay(i)] == 1
            setRepeatBtnTextColor(mRepeatBtn[i]?.isChecked?:false, i)
        }
    }

    companion object {
        private const val TAG = "RepeatDayFragment"
    }
}
