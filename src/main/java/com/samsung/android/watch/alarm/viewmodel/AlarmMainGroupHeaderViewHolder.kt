/*
 * Binds a group header row of the alarm list, whose binding root is a single TextView. The row
 * shows either the watch-alarms or the phone-alarms title.
 */
package com.samsung.android.watch.alarm.viewmodel

import android.content.Context
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.databinding.AlarmMainGroupHeaderBinding

class AlarmMainGroupHeaderViewHolder(mBinding: AlarmMainGroupHeaderBinding) : RecyclerView.ViewHolder(mBinding.root) {
    val mTextView: TextView = mBinding.root

    fun setHeaderText(context: Context, isWatchAlarmGroup: Boolean) {
        mTextView.text = if (isWatchAlarmGroup) context.resources.getString(R.string.watch_alarms) else context.resources.getString(R.string.phone_alarms)
    }

    /**
     * The watch group gets no top padding, while the phone group gets the header top-margin
     * dimension. Both get the same bottom padding.
     */
    fun setPadding(context: Context, isWatchAlarmGroup: Boolean) {
        val start = 0
        val top = if (isWatchAlarmGroup) 0 else context.resources.getDimensionPixelSize(R.dimen.alarm_main_group_header_margin_top)
        val end = 0
        val bottom = context.resources.getDimensionPixelSize(R.dimen.alarm_main_group_header_margin_bottom)
        mTextView.setPaddingRelative(start, top, end, bottom)
    }
}
