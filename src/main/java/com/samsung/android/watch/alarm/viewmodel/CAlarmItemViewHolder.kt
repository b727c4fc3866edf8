/*
 * Binds one alarm list row by mapping the binding's views onto the base holder's view fields and
 * filling time, date or repeat days and name from a CAlarmItemModel. It also overrides the
 * select-mode hooks. The mIsSelectable flag is read on each hook call. When true, each hook defers
 * to the base class; when false, the row only dims its container and name to 0.7 alpha and keeps
 * the check icon off.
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

import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.databinding.CalarmListItemBinding
import com.samsung.android.watch.alarm.model.CAlarmItemModel
import com.samsung.android.watch.alarm.util.AlarmUtils
import com.samsung.android.watch.alarm.util.StringProcessingUtils
import com.samsung.android.watch.alarm.util.ViewUtils

class CAlarmItemViewHolder(mBinding: CalarmListItemBinding, private val context: Context) : AlarmItemViewHolderBase(mBinding.root, context) {
    override val mAlarmTimeLayout: LinearLayout = mBinding.timeLayout
    override val mAlarmTimeView: TextView = mBinding.alarmTime
    override val mAmPmTimeView: TextView = mBinding.ampm
    override val mOnOffSwitch: SwitchCompat = mBinding.onOffSwitch
    override var mAlarmDateView: TextView = mBinding.oneTimeAlarmDate
    override val mRootView: ConstraintLayout = mBinding.root
    override var mDividerVertical: View = mBinding.dividerVer
    override val mCheckBoxStub: ViewStub = mBinding.checkboxStub
    override val mSelectModeBgStub: ViewStub = mBinding.selectModeBgStub
    private var mAlarmContainer: LinearLayout = mBinding.container1
    override var mAlarmNameView: TextView = mBinding.alarmName
    /**
     * Defaults to true, so a holder behaves like the base class until setSelectable(false) is
     * called.
     */
    private var mIsSelectable: Boolean = true

    fun getAlarmContainer(): LinearLayout {
        return mAlarmContainer
    }

    fun setSelectable(isSelectable: Boolean) {
        this.mIsSelectable = isSelectable
    }

    fun initData(item: CAlarmItemModel) {
        AlarmUtils.setAlarmTime(context, item, mAlarmTimeView, mAmPmTimeView)
        var isOneTimeAlarm = false
        if (item.isOneTimeAlarm) {
            isOneTimeAlarm = true
            // An mAlertTime of -1L selects the fallback, where AlarmUtils.getDateTime builds the
            // date from alarm time, alert time and activation state instead of formatting the
            // alert time directly.
            if (item.mAlertTime != -1L) {
                mAlarmDateView.text = StringProcessingUtils.getFormatDateTime(context, item.mAlertTime)
            } else {
                mAlarmDateView.text = AlarmUtils.getDateTime(context, item.mAlarmTime, item.mAlertTime, item.mActivate)
            }
        } else {
            setRepeatDaysText(item.getRepeatDays())
        }
        var hasAlarmName = true
        // The name row is hidden only when the name is empty and the item is not a wake-up alarm;
        // a wake-up alarm always shows the wake_up string, even when mAlarmName is set.
        if (TextUtils.isEmpty(item.mAlarmName) && !item.isWakeUpAlarm) {
            mAlarmNameView.visibility = View.GONE
            hasAlarmName = false
        } else {
            if (item.isWakeUpAlarm) {
                mAlarmNameView.text = context.resources.getString(R.string.wake_up)
            } else {
                mAlarmNameView.text = item.mAlarmName
            }
            mAlarmNameView.visibility = View.VISIBLE
        }
        // The two flags gathered above are passed to the base class for the switch description.
        setAlarmItemSwitchDescription(hasAlarmName, isOneTimeAlarm)
    }

    override fun setActionModeWithAnimation(isActionMode: Boolean) {
        if (mIsSelectable) {
            super.setActionModeWithAnimation(isActionMode)
        } else if (isActionMode) {
            ViewUtils.getAnimatorFloatForSelectMode(getAlarmContainer(), View.ALPHA, 1.0f, 0.7f).start()
            ViewUtils.getAnimatorFloatForSelectMode(mAlarmNameView, View.ALPHA, 1.0f, 0.7f).start()
        } else {
            ViewUtils.getAnimatorFloatForSelectMode(getAlarmContainer(), View.ALPHA, 0.7f, 1.0f).start()
            ViewUtils.getAnimatorFloatForSelectMode(mAlarmNameView, View.ALPHA, 0.7f, 1.0f).start()
        }
    }

    override fun setActionMode(isActionMode: Boolean) {
        if (mIsSelectable) {
            super.setActionMode(isActionMode)
        } else if (isActionMode) {
            getAlarmContainer().alpha = 0.7f
            mAlarmNameView.alpha = 0.7f
        } else {
            getAlarmContainer().alpha = 1.0f
            mAlarmNameView.alpha = 1.0f
        }
    }

    override fun setCheckIconWithAnimation(isChecked: Boolean) {
        if (mIsSelectable) {
            super.setCheckIconWithAnimation(isChecked)
        } else {
            // A non-selectable row never animates a check; its icon is set unchecked instead.
            super.setCheckIcon(false)
        }
    }

    override fun setCheckIcon(isChecked: Boolean) {
        // Masking with mIsSelectable draws a non-selectable row unchecked even when isChecked is
        // true.
        super.setCheckIcon(mIsSelectable && isChecked)
    }
}
