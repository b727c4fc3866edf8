/*
 * Binds the empty add-alarm row, dimming it and blocking taps while action mode is on. The
 * animated and the instant method end in the same state: 0.7 alpha and not clickable when enabled,
 * 1.0 and clickable when disabled. setPadding spaces the row only while the empty state is shown.
 */
package com.samsung.android.watch.alarm.viewmodel

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.callback.ActionModeChangeInterface
import com.samsung.android.watch.alarm.databinding.AlarmMainEmptyAddOnWatchPhoneBinding
import com.samsung.android.watch.alarm.util.ViewUtils

/**
 * ViewHolder of the empty "add on watch/phone" item
 *
 */
class EmptyAddOnWatchPhoneViewHolder(mBinding: AlarmMainEmptyAddOnWatchPhoneBinding) :
        RecyclerView.ViewHolder(mBinding.root), ActionModeChangeInterface {

    val mTextView: TextView = mBinding.addAlarmEmptyText
    private val mFrameLayout: FrameLayout = mBinding.addAlarmEmptyLayout

    override fun setActionModeWithAnimation(enableActionMode: Boolean) {
        // Clickability changes at once, while the alpha is animated between 1.0 and 0.7.
        mFrameLayout.isClickable = !enableActionMode
        if(enableActionMode) {
            ViewUtils.getAnimatorFloatForSelectMode(
                    mFrameLayout,
                    View.ALPHA,
                    1.0f,
                    0.7f).start()
        } else {
            ViewUtils.getAnimatorFloatForSelectMode(
                    mFrameLayout,
                    View.ALPHA,
                    0.7f,
                    1.0f).start()
        }
    }

    override fun setActionMode(enableActionMode: Boolean) {
        mFrameLayout.isClickable = !enableActionMode
        mFrameLayout.alpha = if (enableActionMode) 0.7f else 1.0f
    }

    /**
     * The top margin applies whenever the empty state is shown, and the bottom margin is dropped
     * for the last row. Example: shown and last row gives the top margin and a bottom of 0, and
     * not shown gives 0 on all sides.
     */
    fun setPadding(context: Context, isEmptyShown: Boolean, isLastRow: Boolean) {
        itemView.setPaddingRelative(
            0,
            if (isEmptyShown) context.resources.getDimensionPixelSize(R.dimen.alarm_main_add_empty_margin_top) else 0,
            0,
            if (isEmptyShown && !isLastRow) context.resources.getDimensionPixelSize(R.dimen.alarm_main_add_empty_margin_bottom) else 0
        )

    }
}
