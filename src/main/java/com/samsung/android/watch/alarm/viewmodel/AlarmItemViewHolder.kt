/*
 * Binds one AlarmItem to an alarm list row. It hands its binding's views to
 * AlarmItemViewHolderBase, which supplies the shared row behaviour. initData fills in the time,
 * the date or repeat days, the holiday marker and the name. It then passes which optional texts
 * were shown to setAlarmItemSwitchDescription.
 */
package com.samsung.android.watch.alarm.viewmodel

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.samsung.android.watch.alarm.databinding.AlarmListItemBinding
import com.samsung.android.watch.alarm.model.AlarmItem
import com.samsung.android.watch.alarm.util.AlarmUtils

class AlarmItemViewHolder(
    private val mBinding: AlarmListItemBinding,
    context: Context
) : AlarmItemViewHolderBase(mBinding.root, context) {

    /**
     * Each override points a base-class view slot at its counterpart in AlarmListItemBinding.
     */
    override val mAlarmTimeLayout: LinearLayout = mBinding.timeLayout
    override val mAlarmTimeView: TextView = mBinding.alarmTime
    override val mAmPmTimeView: TextView = mBinding.ampm
    override val mOnOffSwitch: SwitchCompat = mBinding.onOffSwitch
    override var mAlarmDateView: TextView = mBinding.oneTimeAlarmDate
    override val mRootView: ConstraintLayout = mBinding.root
    override var mDividerVertical: View = mBinding.dividerVer
    override val mCheckBoxStub: ViewStub = mBinding.checkboxStub
    override val mSelectModeBgStub: ViewStub = mBinding.selectModeBgStub
    override var mAlarmNameView: TextView = mBinding.alarmName

    fun initData(item: AlarmItem) {
        AlarmUtils.setAlarmTime(
            mContext, item,
            mAlarmTimeView, mAmPmTimeView
        )
        // A one-time alarm shows a date built from its alarm time, alert time and activation
        // state. A repeating alarm shows its repeat days instead, so each bind sets only one of
        // the two texts.
        val isOneTimeAlarm: Boolean = if (item.isOneTimeAlarm) {
            mAlarmDateView.text = AlarmUtils.getDateTime(
                mContext, item.mAlarmTime,
                item.mAlertTime, item.mActivate
            )
            true
        } else {
            setRepeatDaysText(item.getRepeatDays())
            false
        }
        // Visibility is set in both cases so that a reused row never keeps the holiday marker of
        // an earlier item.
        mBinding.holiday.visibility =
            if (item.isHoliday()) View.VISIBLE else View.GONE

        // A null or empty name hides the name view.
        val isAlarmNameDisplayed = if (!TextUtils.isEmpty(item.mAlarmName)) {
            mAlarmNameView.text = item.mAlarmName
            mAlarmNameView.visibility = View.VISIBLE
            true
        } else {
            mAlarmNameView.visibility = View.GONE
            false
        }

        setAlarmItemSwitchDescription(isAlarmNameDisplayed, isOneTimeAlarm)
    }

}
