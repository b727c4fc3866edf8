/*
 * Abstract base view holder for one alarm list row: subclasses supply the row's views, and this
 * class fills in the repeat-day line, builds the spoken description for the on/off switch, and
 * moves the row into and out of a selection mode. Call init first. setRepeatDaysText writes both
 * the text and the content description of the date view, and setAlarmItemSwitchDescription later
 * reads them. So the time, date and name views must be filled before the description is built.
 * Selection mode has an animated path (setActionModeWithAnimation, setCheckIconWithAnimation) and
 * an instant path (setActionMode, setCheckIcon). Both paths share mIsChecked, mCheckIconAnimator
 * and mConstraintSet, and both inflate the checkbox and the selected background from their stubs
 * only when first needed.
 */
package com.samsung.android.watch.alarm.viewmodel

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.view.View
import android.view.ViewStub
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.callback.ActionModeChangeInterface
import com.samsung.android.watch.alarm.callback.CheckableInActionModeInterface
import com.samsung.android.watch.alarm.util.StateUtils
import com.samsung.android.watch.alarm.util.StringProcessingUtils
import com.samsung.android.watch.alarm.util.ViewUtils

import java.util.Calendar

/**
 * Subclasses must resolve every abstract view before init runs. The methods here read these views
 * without null checks, and init already touches mAlarmTimeLayout.
 */
abstract class AlarmItemViewHolderBase(
    itemView: View,
    val mContext: Context
) :
    RoundedCornerRecyclerViewViewHolder(itemView), ActionModeChangeInterface,
    CheckableInActionModeInterface {

    abstract val mAlarmDateView: TextView
    abstract val mAlarmNameView: TextView
    abstract val mAlarmTimeLayout: LinearLayout
    abstract val mAlarmTimeView: TextView
    abstract val mAmPmTimeView: TextView
    abstract val mCheckBoxStub: ViewStub
    abstract val mDividerVertical: View
    abstract val mOnOffSwitch: SwitchCompat
    abstract val mRootView: ConstraintLayout
    abstract val mSelectModeBgStub: ViewStub

    /**
     * Holds the last checked state that was applied. setCheckIconWithAnimation compares against it
     * so that it animates only on a real change, and inflateCheckBox copies it into a freshly
     * inflated checkbox.
     */
    private var mIsChecked = false
    /**
     * Stays null until inflateCheckBox inflates the stub, then keeps the inflated view, so the
     * stub is inflated at most once.
     */
    private var mCheckBox: CheckBox? = null
    /**
     * End margins for the divider guideline in normal mode and in selection mode, in whole pixels
     * read in init.
     */
    private var mDividerVerticalMarginEnd = 0
    private var mDividerVerticalMarginEndInSelectMode = 0
    private lateinit var mDayLetters: Array<String>
    private var mSelectModeBg: View? = null
    /**
     * Begin offsets for the start guideline in normal mode and in selection mode. A mode switch
     * moves the row content between these two values.
     */
    private var mStartMargin = 0
    private var mStartMarginInSelectMode = 0
    /**
     * Holds the ChangeBounds that init adds. setActionModeWithAnimation uses it so that the
     * guideline move animates instead of jumping.
     */
    private val mTransitionSet: TransitionSet = TransitionSet()
    /**
     * Reused for every mode switch. Each switch clones the root's current constraints before
     * changing only the two guidelines, so all other constraints stay as they are laid out.
     */
    private val mConstraintSet: ConstraintSet = ConstraintSet()
    /**
     * The fade currently running on the selected background. It is cancelled before a new fade
     * starts so that two animators never drive the same alpha at once.
     */
    private var mCheckIconAnimator: Animator? = null


    /**
     * Call once before binding. setRepeatDaysText needs mDayLetters, and each call adds another
     * ChangeBounds to mTransitionSet.
     */
    fun init() {
        mStartMargin =
            mContext.getResources().getDimensionPixelOffset(R.dimen.alarm_main_item_margin_hor)
        mStartMarginInSelectMode = mContext.getResources()
            .getDimensionPixelOffset(R.dimen.alarm_main_item_margin_start_select_mode)
        mDividerVerticalMarginEnd = mContext.getResources()
            .getDimensionPixelOffset(R.dimen.alarm_list_item_vertical_divider_margin_end)
        mDividerVerticalMarginEndInSelectMode = mContext.getResources()
            .getDimensionPixelOffset(R.dimen.alarm_list_item_vertical_divider_margin_end_select_mode)
        // Every guideline move in the animated mode switch takes 450 ms.
        var changeBounds: ChangeBounds = ChangeBounds()
        changeBounds.setDuration(450)
        mTransitionSet.addTransition(changeBounds)
        mTransitionSet.setInterpolator(ViewUtils.OneEaseOut())
        // When the AM/PM marker sits on the left, the time layout's direction is set opposite to
        // the UI direction (LTR under RTL, RTL otherwise). This reverses the order in which the
        // layout places its children compared with the locale.
        if (StateUtils.isLeftAmPm()) {
            if (StateUtils.isRtl()) {
                mAlarmTimeLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR)
            } else {
                mAlarmTimeLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL)
            }
        }
        // Index 0 is Sunday, so an index equals Calendar's day number minus 1, which is the
        // mapping setRepeatDaysText relies on.
        var letters:Array<String> = Array(7){""}
        letters[0] = mContext.getString(R.string.sun)
        letters[1] = mContext.getString(R.string.mon)
        letters[2] = mContext.getString(R.string.tues)
        letters[3] = mContext.getString(R.string.wed)
        letters[4] = mContext.getString(R.string.thu)
        letters[5] = mContext.getString(R.string.fri)
        letters[6] = mContext.getString(R.string.sat)

        mDayLetters = letters
    }

    /**
     * Only the exact value 1 counts as set; 0 and any other value, such as 2 or -1, count as not
     * set.
     */
    fun isDaySet(
        repeatfield: Int
    ): Boolean {
        return repeatfield == 1

    }

    /**
     * Joins the parts with ", " in this order: time, AM/PM (only in 12-hour format), date, then
     * name. A non-repeating alarm uses the date view's visible text. A repeating alarm uses the
     * full day names that setRepeatDaysText put in the content description, not the letters.
     * Example: "7:30, AM, Monday, Friday, Gym".
     */
    fun setAlarmItemSwitchDescription(hasAlarmName: Boolean, isNotRepeat: Boolean) {
        var alarmItemSwitchDescriptionBuilder: StringBuilder = StringBuilder()
        alarmItemSwitchDescriptionBuilder.append(mAlarmTimeView.getText().toString())
        alarmItemSwitchDescriptionBuilder.append(", ")
        if (!StateUtils.is24HourFormat(mContext)) {
            alarmItemSwitchDescriptionBuilder.append(mAmPmTimeView.getText().toString())
            alarmItemSwitchDescriptionBuilder.append(", ")
        }
        if (isNotRepeat) {
            alarmItemSwitchDescriptionBuilder.append(mAlarmDateView.getText().toString())
        } else {
            alarmItemSwitchDescriptionBuilder.append(mAlarmDateView.getContentDescription().toString())
        }
        if (hasAlarmName) {
            alarmItemSwitchDescriptionBuilder.append(", ")
            alarmItemSwitchDescriptionBuilder.append(mAlarmNameView.getText().toString())
        }
        mOnOffSwitch.setContentDescription(alarmItemSwitchDescriptionBuilder)
    }

    // Shows the weekday letters starting at the locale's first day, highlighting the repeat days
    fun setRepeatDaysText(repeatDaysList: List<Int>) {
        var colorWhite: Int = mContext.getColor(R.color.alarm_list_alarm_color)
        var colorGray: Int = mContext.getColor(R.color.alarm_date)
        var calendar: Calendar = Calendar.getInstance()
        // Calendar numbers days from 1 for Sunday, so subtracting 1 lines it up with mDayLetters,
        // where index 0 is Sunday. For a Monday-first locale, firstDay is 1 and the letters run
        // Mon, Tue … Sun.
        var firstDay: Int = calendar.getFirstDayOfWeek() - 1
        var spokenDays: StringBuilder = StringBuilder()
        var dayLettersText: StringBuilder = StringBuilder()

        // Builds the seven letters separated by single spaces, with no trailing space.
        for (i in 0..6) {
            var day = (i + firstDay) % 7
            if (i != 6) {
                dayLettersText.append(mDayLetters[day])
                dayLettersText.append(" ")
            } else {
                dayLettersText.append(mDayLetters[day])
            }
        }

        var dayLettersSpannable: SpannableString = SpannableString(dayLettersText)

        // spanStart walks the same layout as the text: each letter's length, plus 1 for the space
        // after every letter except the last. With one-character letters the spans start at 0, 2,
        // 4 … 12, and the text is 13 characters long.
        var spanStart = 0
        var isFirst = true
        for (i in 0..6) {
            var day: Int = (i + firstDay) % 7
            var dayString: String = mDayLetters[day]

            // repeatDaysList is indexed by weekday with Sunday at 0, not by display position. It
            // needs at least seven entries; a shorter list throws IndexOutOfBoundsException.
            if (isDaySet(repeatDaysList[day])) {
                if (isFirst) {
                    isFirst = false
                } else {
                    spokenDays.append(", ")
                }
                // day + 1 converts back to Calendar numbering (Sunday = 1) for the full day name.
                spokenDays.append(StringProcessingUtils.getDayOfWeekString(mContext, day + 1))

                dayLettersSpannable.setSpan(
                    ForegroundColorSpan(colorWhite),
                    spanStart,
                    dayString.length + spanStart,
                    0
                )
            } else {
                dayLettersSpannable.setSpan(
                    ForegroundColorSpan(colorGray),
                    spanStart,
                    dayString.length + spanStart,
                    0
                )
            }
            spanStart += dayString.length
            if (i != 6) {
                spanStart += 1
            }
        }

        mAlarmDateView.setText(dayLettersSpannable)
        // When no day is set, spokenDays stays empty, so the date view's content description is
        // empty.
        mAlarmDateView.setContentDescription(spokenDays)
    }

    /**
     * A ViewStub can be inflated only once, so the null check is what makes repeated calls
     * harmless. A new checkbox starts with the current mIsChecked.
     */
    fun inflateCheckBox() {
        if (mCheckBox == null) {
            mCheckBox = mCheckBoxStub.inflate() as CheckBox
            mCheckBox?.setChecked(mIsChecked)
        }
    }

    /**
     * Same once-only inflation for the selected-state background.
     */
    fun inflateSelectModeBg() {
        if (mSelectModeBg == null) {
            mSelectModeBg = mSelectModeBgStub.inflate()
        }
    }

    @Synchronized
    override fun setCheckIconWithAnimation(isChecked: Boolean) {
        if (mCheckBox != null) {
            mCheckBox?.setChecked(isChecked)
        }
        // Animates only on an actual change. A repeated call with the same value only updates the
        // checkbox. Checking inflates the background, fades its alpha from 0 to 1, and makes it
        // visible when the fade starts.
        if (isChecked && !mIsChecked) {
            inflateSelectModeBg()
            if (mCheckIconAnimator != null) {
                mCheckIconAnimator?.cancel()
            }
            mCheckIconAnimator = if (mSelectModeBg != null) {
                ViewUtils.getAnimatorFloatForSelectMode(mSelectModeBg!!, View.ALPHA, 0.0f, 1.0f)
            } else {
                null
            }
            if (mCheckIconAnimator != null) {
                mCheckIconAnimator?.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animator: Animator) {}
                    override fun onAnimationEnd(animator: Animator) {}
                    override fun onAnimationRepeat(animator: Animator) {}
                    override fun onAnimationStart(animator: Animator) {
                        if (mSelectModeBg != null) {
                            mSelectModeBg?.setVisibility(View.VISIBLE)
                        }
                    }
                })
            }
            if (mCheckIconAnimator != null) {
                mCheckIconAnimator?.start()
            }
        } else if (!isChecked && mIsChecked) {
            // Unchecking fades the background from 1 to 0 and sets it to GONE when the fade ends.
            // If the background was never inflated, no animator is built and nothing fades.
            // Android's cancel also fires onAnimationEnd, so cancelling this fade still hides the
            // background.
            if (mCheckIconAnimator != null) {
                mCheckIconAnimator?.cancel()
            }
            mCheckIconAnimator = if (mSelectModeBg != null) {
                ViewUtils.getAnimatorFloatForSelectMode(mSelectModeBg!!, View.ALPHA, 1.0f, 0.0f)
            } else {
                null
            }
            if (mCheckIconAnimator != null) {
                mCheckIconAnimator?.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animator: Animator) {}
                    override fun onAnimationEnd(animator: Animator) {
                        if (mSelectModeBg != null) {
                            mSelectModeBg?.setVisibility(View.GONE)
                        }
                    }

                    override fun onAnimationRepeat(animator: Animator) {}
                    override fun onAnimationStart(animator: Animator) {}
                })
            }
            if (mCheckIconAnimator != null) {
                mCheckIconAnimator?.start()
            }
        }
        // Recorded even when no animation ran, such as on an uncheck with no background inflated.
        mIsChecked = isChecked
    }

    /**
     * Jumps straight to the final state. It cancels any running fade first, so the end callbacks
     * of that fade run before the final alpha and visibility are written and cannot override them.
     * Unchecking never inflates the background.
     */
    open fun setCheckIcon(isChecked: Boolean) {
        if (mCheckIconAnimator != null) {
            mCheckIconAnimator?.cancel()
        }
        if (mCheckBox != null) {
            mCheckBox?.setChecked(isChecked)
        }
        if (isChecked) {
            inflateSelectModeBg()
            if (mSelectModeBg != null) {
                mSelectModeBg?.setAlpha(1.0f)
            }
            if (mSelectModeBg != null) {
                mSelectModeBg?.setVisibility(View.VISIBLE)
            }
        } else {
            if (mSelectModeBg != null) {
                mSelectModeBg?.setAlpha(0.0f)
            }
            if (mSelectModeBg != null) {
                mSelectModeBg?.setVisibility(View.GONE)
            }
        }
        mIsChecked = isChecked
    }

    /**
     * The switch is not clickable in selection mode. Entering scales the checkbox from 0.2 to 1
     * and fades it in, while the switch and divider fade out. The switch and divider become GONE
     * only at the end, so they keep their space during the fade. Exiting runs the same steps in
     * reverse: the switch and divider become visible at the start, and the checkbox becomes GONE
     * at the end.
     */
    override fun setActionModeWithAnimation(isInActionMode: Boolean) {
        mOnOffSwitch.setClickable(!isInActionMode)
        if (isInActionMode) {
            inflateCheckBox()
            var switchFade: Animator =
                ViewUtils.getAnimatorFloatForSelectMode(mOnOffSwitch, View.ALPHA, 1.0f, 0.0f)
            var dividerFade: Animator =
                ViewUtils.getAnimatorFloatForSelectMode(mDividerVertical, View.ALPHA, 1.0f, 0.0f)
            var animatorSet: AnimatorSet = AnimatorSet()

            if (mCheckBox != null) {

                var checkBoxScaleX: Animator =
                    ViewUtils.getAnimatorFloatForSelectMode(mCheckBox!!, View.SCALE_X, 0.2f, 1.0f)
                var checkBoxScaleY: Animator =
                    ViewUtils.getAnimatorFloatForSelectMode(mCheckBox!!, View.SCALE_Y, 0.2f, 1.0f)
                var checkBoxFade:Animator =
                    ViewUtils.getAnimatorFloatForSelectMode(mCheckBox!!, View.ALPHA, 0.0f, 1.0f)

                animatorSet.playTogether(checkBoxScaleX,checkBoxScaleY,checkBoxFade,switchFade,dividerFade)
            } else {
                animatorSet.playTogether(switchFade,dividerFade)
            }

            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationEnd(animator: Animator) {
                    mOnOffSwitch.setVisibility(View.GONE)
                    mDividerVertical.setVisibility(View.GONE)
                }

                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {
                    if (mCheckBox != null) {
                        mCheckBox?.setVisibility(View.VISIBLE)
                    }
                }
            })
            animatorSet.start()
            // Moves the start guideline to the selection-mode offset and shifts the divider
            // guideline's end margin. The change is applied later, in the posted runnable below.
            mConstraintSet.clone(mRootView)
            mConstraintSet.setGuidelineBegin(R.id.start_guideline, mStartMarginInSelectMode)
            mConstraintSet.setGuidelineEnd(
                R.id.divider_ver_guideline,
                mDividerVerticalMarginEndInSelectMode
            )
        } else {
            var switchFade = ViewUtils.getAnimatorFloatForSelectMode(mOnOffSwitch, View.ALPHA, 0.0f, 1.0f)
            var dividerFade = ViewUtils.getAnimatorFloatForSelectMode(mDividerVertical, View.ALPHA, 0.0f, 1.0f)

            var animatorSet: AnimatorSet = AnimatorSet()

            if (mCheckBox != null) {
                var checkBoxScaleX = ViewUtils.getAnimatorFloatForSelectMode(mCheckBox!!, View.SCALE_X, 1.0f, 0.2f)
                var checkBoxScaleY = ViewUtils.getAnimatorFloatForSelectMode(mCheckBox!!, View.SCALE_Y, 1.0f, 0.2f)
                var checkBoxFade = ViewUtils.getAnimatorFloatForSelectMode(mCheckBox!!, View.ALPHA, 1.0f, 0.0f)
                animatorSet.playTogether(checkBoxScaleX, checkBoxScaleY, checkBoxFade, switchFade, dividerFade)
            } else {
                animatorSet.playTogether(switchFade, dividerFade)
            }

            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationEnd(animator: Animator) {
                    if (mCheckBox != null) {
                        mCheckBox?.setVisibility(View.GONE)
                    }
                }

                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {
                    mOnOffSwitch.setVisibility(View.VISIBLE)
                    mDividerVertical.setVisibility(View.VISIBLE)
                }
            })
            animatorSet.start()
            // Restores the normal-mode guideline positions read in init.
            mConstraintSet.clone(mRootView)
            mConstraintSet.setGuidelineBegin(R.id.start_guideline, mStartMargin)
            mConstraintSet.setGuidelineEnd(R.id.divider_ver_guideline, mDividerVerticalMarginEnd)
        }
        // beginDelayedTransition must run before applyTo, so that ChangeBounds captures the old
        // bounds and animates the guideline shift over 450 ms. Posting defers both calls until the
        // root's message queue runs the runnable.
        mRootView.post(object : Runnable {
            override fun run() {
                TransitionManager.beginDelayedTransition(mRootView, mTransitionSet)
                mConstraintSet.applyTo(mRootView)
            }
        })
    }

    /**
     * The instant path, used when no animation is wanted. It sets the same final values the
     * animated path ends at, including scale 0.2 and alpha 0 on exit, so a later animated entry
     * starts from matching values. Exiting does not inflate the checkbox; the safe calls skip it
     * if it was never inflated. The constraints apply at once, with no transition.
     */
    override fun setActionMode(isInActionMode: Boolean) {
        mOnOffSwitch.setClickable(!isInActionMode)
        if (isInActionMode) {
            inflateCheckBox()

            mCheckBox?.setScaleX(1.0f)
            mCheckBox?.setScaleY(1.0f)
            mCheckBox?.setAlpha(1.0f)
            mCheckBox?.setVisibility(View.VISIBLE)
            mOnOffSwitch.setAlpha(0.0f)
            mOnOffSwitch.setVisibility(View.GONE)
            mDividerVertical.setAlpha(0.0f)
            mDividerVertical.setVisibility(View.GONE)

            mConstraintSet.clone(mRootView)
            mConstraintSet.setGuidelineBegin(R.id.start_guideline, mStartMarginInSelectMode)
            mConstraintSet.setGuidelineEnd(
                R.id.divider_ver_guideline,
                mDividerVerticalMarginEndInSelectMode
            )
            mConstraintSet.applyTo(mRootView)
        } else {
            mCheckBox?.setScaleX(0.2f)
            mCheckBox?.setScaleY(0.2f)
            mCheckBox?.setAlpha(0.0f)
            mCheckBox?.setVisibility(View.GONE)
            mOnOffSwitch.setAlpha(1.0f)
            mOnOffSwitch.setVisibility(View.VISIBLE)
            mDividerVertical.setAlpha(1.0f)
            mDividerVertical.setVisibility(View.VISIBLE)

            mConstraintSet.clone(mRootView)
            mConstraintSet.setGuidelineBegin(R.id.start_guideline, mStartMargin)
            mConstraintSet.setGuidelineEnd(R.id.divider_ver_guideline, mDividerVerticalMarginEnd)
            mConstraintSet.applyTo(mRootView)
        }
    }
}
