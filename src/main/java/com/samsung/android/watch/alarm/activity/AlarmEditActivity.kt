/*
 * Runs the alarm create/edit screen as a three-page pager made of SetTimeDeleteFragment,
 * RepeatDayFragment and SetOptionsFragment. onCreate builds each fragment once and hands all three
 * to the pager adapter. It then starts the item view model in create or edit mode, depending on
 * the launching intent. Page changes go through the page callback, which switches focus handling,
 * refreshes page options and moves the indicator; for finger swipes only, it also logs an
 * SALogging event based on the previously remembered page. scrollViewPager moves the same pager
 * one page at a time when fragments ask it to.
 */
package com.samsung.android.watch.alarm.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.samsung.android.watch.alarm.util.Logger
import com.samsung.android.watch.alarm.util.SALogging
import com.samsung.android.watch.alarm.view.RepeatDayFragment
import com.samsung.android.watch.alarm.view.SetOptionsFragment
import com.samsung.android.watch.alarm.view.SetTimeDeleteFragment
import com.samsung.android.watch.alarm.viewmodel.AlarmItemViewModel

class AlarmEditActivity : AlarmEditActivityBase() {

    override val mOnPageChangeListener: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // mScrollState ignores SETTLING, so a finger swipe still reads DRAGGING here. A
            // currentItem change made by scrollViewPager goes from IDLE to SETTLING and leaves
            // mScrollState at IDLE, so those page changes are not logged.
            if (mScrollState == ViewPager2.SCROLL_STATE_DRAGGING) {
                insertSaLog(position)
            }
            // Pages after the first stop their children from taking focus and move focus to the
            // pager itself.
            if (position != 0) {
                val recyclerView = mViewPager.seslwGetListView()
                recyclerView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                mViewPager.requestFocus()

                when(position) {
                    // The holiday option on the options page is checked again each time that page
                    // is selected.
                    2 -> mSetOptionsFragment.checkHolidayOption()
                }
            } else {
                // Restore descendant focus on the first page after a short delay
                Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                    override fun run() {
                        val recyclerView = mViewPager.seslwGetListView()
                        recyclerView.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                    }
                }, 500)
                // Returning to the first page refreshes its delete option, as scrollViewPager also
                // does.
                mSetTimeDeleteFragment.refreshDeleteAlarmOption()
            }
            // This must be stored after insertSaLog runs, because insertSaLog compares against the
            // previous page.
            mLastPosition = position
            Logger.i("AlarmEditActivity", "onPageSelected position = " + position)
            mIndicator.animateItemSelected(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            // Keeping the state that started the scroll lets onPageSelected tell a drag from a
            // programmatic change.
            if (state != ViewPager2.SCROLL_STATE_SETTLING) {
                mScrollState = state
            }
        }
    }

    private lateinit var mRepeatDayFragment: RepeatDayFragment
    private lateinit var mSetTimeDeleteFragment: SetTimeDeleteFragment
    private lateinit var mSetOptionsFragment: SetOptionsFragment
    private var mLastPosition = 0
    private var mScrollState = ViewPager2.SCROLL_STATE_IDLE

    /**
     * The base onCreate reads this for the indicator items and the offscreen limit. A property
     * initializer sets it during construction, before onCreate runs.
     */
    override val NUM_PAGES = 3

    lateinit var mItemViewModel: AlarmItemViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mItemViewModel =  ViewModelProvider(this).get(AlarmItemViewModel::class.java)

        // One instance of each page is kept, so the adapter and the page callback act on the same
        // objects. mInstance is set by the base onCreate, so super.onCreate must come first.
        mSetTimeDeleteFragment = SetTimeDeleteFragment(mInstance)
        mSetOptionsFragment = SetOptionsFragment(mInstance)
        mRepeatDayFragment = RepeatDayFragment(mInstance)

        val pagerAdapter = ScreenSlidePagerAdapter(this)
        mViewPager.adapter = pagerAdapter
        mViewPager.registerOnPageChangeCallback(mOnPageChangeListener)

        val recyclerView = mViewPager.seslwGetListView()
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING)


        // Edit mode needs both intent type edit_alarm and an alarm_id other than -1. For example,
        // type edit_alarm with no alarm_id falls back to create_alarm with id -1 and launch mode
        // 0.
        var data:Intent? = intent
        var alarmId = -1
        var alarmLaunchMode = 0
        var argument = "create_alarm"

        if (data != null && data.type == "edit_alarm") {
            alarmId = data.getIntExtra("alarm_id", -1)
            if (alarmId != -1) {
                alarmLaunchMode = data.getIntExtra("alarmLaunchMode", 0)
                argument = "edit_alarm"
            }
        }

        mItemViewModel.initData(this, argument, alarmId, alarmLaunchMode)
    }

    /**
     * Moving forward stops at the last page, index 2. Moving back from page 0 goes to the
     * activity's back handling. Landing on page 0 refreshes the delete option.
     */
    override fun scrollViewPager(forward: Boolean) {
        Logger.i("AlarmEditActivity", "ViewPager current item = " + mViewPager.currentItem)
        if (forward) {
            if (mViewPager.currentItem < NUM_PAGES - 1) {
                mViewPager.currentItem = mViewPager.currentItem + 1
            }
        } else {
            if (mViewPager.currentItem == 0) {
                super.onBackPressed()
            } else {
                mViewPager.currentItem = mViewPager.currentItem - 1

                if (mViewPager.currentItem == 0) {
                    mSetTimeDeleteFragment.refreshDeleteAlarmOption()
                }
            }
        }
    }

    inner class ScreenSlidePagerAdapter(fa: FragmentActivity) :
        FragmentStateAdapter(fa) {

        override fun getItemCount(): Int = NUM_PAGES

        /**
         * This returns the stored fragments instead of new ones. Any position outside 0..2 maps to
         * the first page.
         */
        override fun createFragment(position: Int): Fragment {
            when (position) {
                0 -> return mSetTimeDeleteFragment
                1 -> return mRepeatDayFragment
                2 -> return mSetOptionsFragment
            }
            return mSetTimeDeleteFragment
        }
    }


    /**
     * Logs the page being left, with the event chosen by direction. For example, going from page 1
     * back to 0 logs the repeat-day event, and going from 0 to 1 logs the alarm state event.
     * Leaving page 2 forward, leaving page 0 backward, or staying on the same position logs
     * nothing.
     */
    fun insertSaLog(currentPosition: Int) {
        if (mLastPosition > currentPosition) {
            when (mLastPosition) {
                1 ->
                    // mRepeatDayFragment
                    SALogging.insertSaLog(GROUP_ID_REPEAT, EVENT_ID_ALARM_CATEGORY_REPEAT_DAY)
                2 ->
                    // mSetOptionsFragment
                    SALogging.insertSaLog(GROUP_ID_MORE_OPTIONS, EVENT_ID_MORE_OPTIONS_STATE)

            }
        } else if (mLastPosition < currentPosition) {
            when (mLastPosition) {
                0 ->
                    // mSetTimeDeleteFragment
                    SALogging.insertSaLog(GROUP_ID_ALARM, EVENT_ID_ALARM_CATEGORY_STATE)
                1 ->
                    // mRepeatDayFragment
                    SALogging.insertSaLog(GROUP_ID_REPEAT, EVENT_ID_ALARM_CATEGORY_REPEAT_DAY_STATE)
            }
        }
    }

}
