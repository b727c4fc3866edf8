/*
 * Fades the addOnWatchPhone text to 0.7 alpha while action mode is on, and back to full alpha when
 * it ends.
 */
package com.samsung.android.watch.alarm.viewmodel

import android.view.View
import android.widget.TextView

import com.samsung.android.watch.alarm.callback.ActionModeChangeInterface
import com.samsung.android.watch.alarm.databinding.AlarmMainAddOnWatchPhoneBinding
import com.samsung.android.watch.alarm.util.ViewUtils

class AddOnWatchPhoneViewHolder(mBinding: AlarmMainAddOnWatchPhoneBinding) :
    RoundedCornerRecyclerViewViewHolder(mBinding.root), ActionModeChangeInterface {
    val mTextView: TextView = mBinding.addOnWatchPhone

    /**
     * This is the animated counterpart of setActionMode. Its start and end alphas must match the
     * values set there, so both paths leave the row in the same state.
     */
    override fun setActionModeWithAnimation(actionMode: Boolean) {
        if (actionMode) {
            ViewUtils.getAnimatorFloatForSelectMode(mTextView, View.ALPHA, 1f, 0.7f).start()
        } else {
            ViewUtils.getAnimatorFloatForSelectMode(mTextView, View.ALPHA, 0.7f, 1f).start()
        }
    }

    override fun setActionMode(actionMode: Boolean) {
        if (actionMode) {
            mTextView.alpha = 0.7f
        } else {
            mTextView.alpha = 1f
        }
    }
}
