/*
 * Shows the selection-mode header used for deleting alarms: a checked-count badge, a select-all
 * row and a delete button. On view creation they slide down from above and fade in, and
 * endAnimation plays the reverse. The host context must implement OnDeleteClickedListener; button
 * and select-all taps go to it, and the host pushes counts back through setCount. Each setCount
 * call shows the count badge and restarts a 2-second main-looper message (what 3001) that fades
 * the badge out again, so the badge stays up only while the count keeps changing.
 */
package com.samsung.android.watch.alarm.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.animation.SeslwAnimationUtils
import androidx.fragment.app.Fragment
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.util.SALogging
import com.samsung.android.watch.alarm.util.ViewUtils
import kotlin.math.abs
import kotlin.math.roundToLong

class SelectAlarmModeFragment : Fragment(), Handler.Callback {
    lateinit var mCheckedCount: TextView
    lateinit var mAllCheckBox: CheckBox
    /**
     * Assigned only in onAttach, and only when the host context implements
     * OnDeleteClickedListener; both click handlers read it, so a host without the interface leaves
     * it uninitialized.
     */
    lateinit var listener: OnDeleteClickedListener
    lateinit var mAllCheckBoxTextView: TextView
    lateinit var mDeleteButton: Button
    lateinit var mAllCheckBoxLayout: LinearLayout
    lateinit var mSelectModeBackground: View
    lateinit var mCheckedCountLayout: FrameLayout
    /**
     * Bound to the main looper with this fragment as callback, so the delayed hide message runs
     * handleMessage on the UI thread.
     */
    var mHandler = Handler(Looper.getMainLooper(), this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root: View =
            inflater.inflate(R.layout.alarm_select_mode_layout, container, false)
        mDeleteButton = root.findViewById(R.id.delete_btn)
        mAllCheckBox = root.findViewById(R.id.all_checkbox)
        mAllCheckBoxLayout = root.findViewById(R.id.all_checkbox_layout)
        mAllCheckBoxTextView = root.findViewById(R.id.all_checkbox_text)
        mCheckedCount = root.findViewById(R.id.checked_count)
        mCheckedCountLayout = root.findViewById(R.id.checked_count_layout)
        mSelectModeBackground = root.findViewById(R.id.select_mode_bg)
        mDeleteButton.setOnClickListener({ v: View? -> listener.deleteAlarm() })
        // Logs the state before the tap, then asks the listener for the opposite state; the
        // checkbox itself is not toggled here and changes only when setCount is called.
        mAllCheckBoxLayout.setOnClickListener({ view: View? ->
            if (mAllCheckBox.isChecked()) {
                SALogging.insertSaLog("001", "event0046", "Unselected")
            } else {
                SALogging.insertSaLog("001", "event0046", "Selected")
            }
            listener.setCheckedUnChecked(!mAllCheckBox.isChecked)
        })
        val args = arguments
        if (args != null) {
            // Runs after every findViewById above, since setCount touches those lateinit views;
            // the initial count and select-all state come from the fragment arguments.
            setCount(args.getString("count").toString(), args.getBoolean("allCheck"))
        }
        startAnimation()
        return root
    }

    fun startAnimation() {
        // The dimension is negated so the views start above their resting place, e.g. 20 px gives
        // a start of -20 px and a slide to 0.
        val translationOffsetY = (resources.getDimensionPixelOffset(
            R.dimen.select_mode_vi_translation_y
        ) * -1).toFloat()
        val backgroundAnimator: Animator = ViewUtils.getAnimatorFloatForSelectMode(
            mSelectModeBackground,
            View.TRANSLATION_Y, translationOffsetY, 0f
        )
        val allCheckBoxAnimator: Animator = ViewUtils.getAnimatorFloatForSelectMode(
            mAllCheckBoxLayout,
            View.TRANSLATION_Y, translationOffsetY, 0f
        )
        val countLayoutAnimator: Animator = ViewUtils.getAnimatorFloatForSelectMode(
            mCheckedCountLayout,
            View.TRANSLATION_Y, translationOffsetY, 0f
        )
        val checkboxLayoutFadeInAnimator: Animator = ViewUtils.getAnimatorFloatForSelectMode(
            mAllCheckBoxLayout,
            View.ALPHA, 0f, 1f
        )
        val countLayoutFadeInAnimator: Animator = ViewUtils.getAnimatorFloatForSelectMode(
            mCheckedCountLayout,
            View.ALPHA, 0f, 1f
        )
        val deleteButtonFadeInAnimator: Animator = ViewUtils.getAnimatorFloatForSelectMode(
            mDeleteButton,
            View.ALPHA, 0f, 1f
        )
        // All six animators start at once; their duration and easing come from
        // ViewUtils.getAnimatorFloatForSelectMode.
        val animSet = AnimatorSet()
        animSet.playTogether(
            backgroundAnimator,
            allCheckBoxAnimator,
            countLayoutAnimator,
            checkboxLayoutFadeInAnimator,
            countLayoutFadeInAnimator,
            deleteButtonFadeInAnimator
        )
        animSet.start()
    }

    /**
     * Mirrors startAnimation: the views move from 0 up to the negative offset, and all but the
     * background fade to transparent.
     */
    fun endAnimation() {
        val translationOffsetY = (resources.getDimensionPixelOffset(
            R.dimen.select_mode_vi_translation_y
        ) * -1).toFloat()
        val backgroundAnimator: Animator = ViewUtils.getAnimatorFloatForSelectMode(
            mSelectModeBackground,
            View.TRANSLATION_Y, 0f, translationOffsetY
        )
        val allCheckBoxAnimator: Animator = ViewUtils.getAnimatorFloatForSelectMode(
            mAllCheckBoxLayout,
            View.TRANSLATION_Y, 0f, translationOffsetY
        )
        val countLayoutAnimator: Animator = ViewUtils.getAnimatorFloatForSelectMode(
            mCheckedCountLayout,
            View.TRANSLATION_Y, 0f, translationOffsetY
        )
        val checkboxLayoutFadeOutAnimator: Animator = ViewUtils.getAnimatorFloatForSelectMode(
            mAllCheckBoxLayout,
            View.ALPHA, 1f, 0f
        )
        val countLayoutFadeOutAnimator: Animator = ViewUtils.getAnimatorFloatForSelectMode(
            mCheckedCountLayout,
            View.ALPHA, 1f, 0f
        )
        val deleteButtonFadeOutAnimator: Animator = ViewUtils.getAnimatorFloatForSelectMode(
            mDeleteButton,
            View.ALPHA, 1f, 0f
        )
        val animSet = AnimatorSet()
        animSet.playTogether(
            backgroundAnimator,
            allCheckBoxAnimator,
            countLayoutAnimator,
            checkboxLayoutFadeOutAnimator,
            countLayoutFadeOutAnimator,
            deleteButtonFadeOutAnimator
        )
        animSet.start()
    }

    interface OnDeleteClickedListener {
        fun deleteAlarm()
        fun setCheckedUnChecked(isChecked: Boolean)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Without this match the listener stays unset.
        if (context is OnDeleteClickedListener) {
            listener = context
        }
    }

    override fun handleMessage(message: Message): Boolean {
        when (message.what) {
            // Delayed request to hide the checked count
            3001 -> {
                animateFadeInternal(mCheckedCountLayout, false)
            }
        }
        // Returning false lets the Handler's own handleMessage run too, which does nothing for a
        // plain Handler.
        return false
    }

    fun animateFadeInternal(view: View?, fadeIn: Boolean) {
        if (view == null) return

        var targetAlpha = if (fadeIn) 1.0f else 0.0f

        if (fadeIn) {
            // A fully hidden view restarts from transparent. A view caught mid fade-out is still
            // VISIBLE, so it keeps its current alpha and the fade-in reverses from there.
            if (view.visibility == View.INVISIBLE) {
                view.alpha = 0.0f
            }
            view.visibility = View.VISIBLE
        }

        // Cancelling drops the running fade and its end action, so an earlier fade-out cannot set
        // INVISIBLE after this fade-in.
        view.animate().cancel()
        // The duration scales with the remaining alpha distance: fading in from 0.25 takes 400 ×
        // 0.75 = 300 ms, and a view already at the target takes 0 ms.
        view.animate()
            .alpha(targetAlpha)
            .setDuration((400L * abs(view.alpha - targetAlpha)).roundToLong())
            .setInterpolator(SeslwAnimationUtils.SINE_IN_OUT_90)
            .withEndAction {
                // Visibility changes only when the fade finishes normally, so a fading-out view
                // stays VISIBLE until its alpha reaches 0.
                view.visibility = if (fadeIn) View.VISIBLE else View.INVISIBLE
            }
            .start()
    }

    fun setCount(count: String, allCheck: Boolean) {
        // Only a fully hidden badge is faded in; a VISIBLE one, including one mid fade-out, is
        // left to its current animation.
        if (mCheckedCountLayout.getVisibility() == View.INVISIBLE) {
            animateFadeInternal(mCheckedCountLayout, true)
        }
        // Removing, then resending, restarts the 2-second hide timer: calls at 0 s and 1.5 s hide
        // the badge at 3.5 s.
        mHandler.removeMessages(3001)
        mHandler.sendEmptyMessageDelayed(3001, 2000L)
        mCheckedCount.text = count
        // The select-all label uses the alarm list color when everything is selected and white
        // otherwise.
        mAllCheckBoxTextView.setTextColor(
            if (allCheck) resources.getColor(R.color.alarm_list_alarm_color, null) else resources.getColor(
                R.color.white, null
            )
        )
        mAllCheckBox.isChecked = allCheck
        // The count must be a decimal integer string because it is parsed with toInt. Zero makes
        // the delete button unclickable and gives it the no-selection background.
        if (count.toInt() > 0) {
            mDeleteButton.isClickable = true
            mDeleteButton.background =
                resources.getDrawable(R.drawable.alarm_confirm_btn_purple_bg, null)
        } else {
            mDeleteButton.isClickable = false
            mDeleteButton.background =
                resources.getDrawable(R.drawable.alarm_confirm_none_selected_delete_bg, null)
        }
    }
}
