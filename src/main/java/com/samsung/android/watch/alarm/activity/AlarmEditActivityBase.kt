/*
 * Sets up the alarm edit pager screen: it inflates the layout, prepares the page indicator, pager
 * and swipe-to-dismiss frame. Subclasses supply the page count, the page callback and the paging
 * logic. Fragments call it through AlarmEditFragmentListener, whose next and finish calls map to
 * scrollViewPager and finish. Touch dispatch chooses between paging and swipe-to-dismiss according
 * to where a touch starts.
 */
package com.samsung.android.watch.alarm.activity

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.indicator.widget.SeslwIndicator
import androidx.viewpager2.widget.ViewPager2
import androidx.wear.widget.SwipeDismissFrameLayout
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.viewmodel.AlarmEditFragmentListener

abstract class AlarmEditActivityBase : FragmentActivity(), AlarmEditFragmentListener {
    companion object {
        const val GROUP_ID_ALARM = "002"
        const val GROUP_ID_REPEAT = "003"
        const val GROUP_ID_MORE_OPTIONS = "004"

        const val EVENT_ID_ALARM_CATEGORY_STATE = "event0009"
        const val EVENT_ID_ALARM_CATEGORY_REPEAT_DAY = "event0014"
        const val EVENT_ID_ALARM_CATEGORY_REPEAT_DAY_STATE = "event0013"
        const val EVENT_ID_MORE_OPTIONS_STATE = "event0018"

    }

    abstract val mOnPageChangeListener: ViewPager2.OnPageChangeCallback



    lateinit var mIndicator: SeslwIndicator
    lateinit var mSwipeDismissFrameLayout: SwipeDismissFrameLayout
    lateinit var mViewPager: ViewPager2

    /**
     * This is set to this in onCreate so subclasses can pass the activity to their fragments.
     */
    lateinit var mInstance: AlarmEditActivityBase

    abstract val NUM_PAGES: Int



    override fun onCreate(savedInstanceState: Bundle?) {
        // The pages are not restored: the subclasses build them anew and keep them in fields.
        super.onCreate(null)

        mInstance = this

        setContentView(R.layout.activity_alarm_edit)

        mSwipeDismissFrameLayout = findViewById(R.id.swipe_dismiss);
        mSwipeDismissFrameLayout.seslwSetProgressAnimationEnabled(false)


        mIndicator = findViewById(R.id.indicator)

        mIndicator.setType(SeslwIndicator.Type.LINEAR)
        mIndicator.showAndHideAnimation()
        mIndicator.showAnimation(true)

        // One indicator item is added per page, so NUM_PAGES must already hold its value when this
        // runs.
        for (i in 0 until NUM_PAGES) {
            mIndicator.addItem()
        }

        mIndicator.doCenterAlign()

        mIndicator.animateItemSelected(0)


        mViewPager = findViewById(R.id.pager)
        // This keeps every other page alive. With 3 pages the limit is 2, so swiping never
        // recreates a page.
        mViewPager.offscreenPageLimit = NUM_PAGES - 1

        // The indicator and pager are forced left-to-right so page order and indicator order stay
        // the same under right-to-left locales.
        mIndicator.setLayoutDirection(View.LAYOUT_DIRECTION_LTR)
        mIndicator.onRtlPropertiesChanged(View.LAYOUT_DIRECTION_LTR)
        mViewPager.setLayoutDirection(View.LAYOUT_DIRECTION_LTR)
        mViewPager.onRtlPropertiesChanged(View.LAYOUT_DIRECTION_LTR)

    }

    override fun onResume() {
        super.onResume()

        // This matches the page callback, where pages after the first keep focus on the pager.
        if (mViewPager.currentItem != 0) {
            mViewPager.requestFocus()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the callback the subclass registered in its onCreate.
        mViewPager.unregisterOnPageChangeCallback(mOnPageChangeListener)
    }

    abstract fun scrollViewPager(forward: Boolean)

    override fun onNextClicked() {
        scrollViewPager(true)
    }

    override fun finishActivity() {
        finish()
    }


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_POINTER_DOWN -> {
                val x:Float = ev.x

                // A touch starting in the leftmost ninth of the width turns off both pager swiping
                // and swipe-to-dismiss. This uses integer division, so a 450 px width gives x <
                // 50. A touch anywhere else only turns pager input on.
                if (x < resources.displayMetrics.widthPixels / 9) {
                    mViewPager.setUserInputEnabled(false)
                    mSwipeDismissFrameLayout.setSwipeable(false)
                    mSwipeDismissFrameLayout.seslwSetProgressAnimationEnabled(false)
                } else {
                    mViewPager.setUserInputEnabled(true)
                }
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_POINTER_UP -> {
                // Lifting a finger restores both gestures for the next touch.
                mViewPager.setUserInputEnabled(true)
                mSwipeDismissFrameLayout.setSwipeable(true)
                mSwipeDismissFrameLayout.seslwSetProgressAnimationEnabled(false)
            }
        }

        // The event is always passed on; only the gestures allowed for it change.
        return super.dispatchTouchEvent(ev)
    }


}
