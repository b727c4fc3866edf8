package com.samsung.android.watch.alarm.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.samsung.android.watch.alarm.model.CAlarmItemModel
import com.samsung.android.watch.alarm.util.Logger
import com.samsung.android.watch.alarm.view.CSetOptionsFragment
import com.samsung.android.watch.alarm.view.CSetTimeDeleteFragment
import com.samsung.android.watch.alarm.viewmodel.CAlarmItemViewModel

/**
 * Editor of a phone alarm: the time page, then the options page. A save returns the edited item
 * in ALARM_DATA with RESULT_OK.
 */
class CAlarmEditActivity : AlarmEditActivityBase() {

    override val mOnPageChangeListener: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            Logger.i(TAG, "onPageSelected position = $position")
            if (position == 0) {
                mSetTimeDeleteFragment.refreshDeleteAlarmOption()
            }
            mIndicator.animateItemSelected(position)
        }
    }

    private lateinit var mSetTimeDeleteFragment: CSetTimeDeleteFragment
    private lateinit var mSetOptionsFragment: CSetOptionsFragment

    override val NUM_PAGES = 2

    lateinit var mItemViewModel: CAlarmItemViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragments read the item from this activity-scoped view model, so it is filled first.
        mItemViewModel = ViewModelProvider(this).get(CAlarmItemViewModel::class.java)
        mItemViewModel.initData(CAlarmItemModel().apply { readFromIntent(intent) })

        mSetTimeDeleteFragment = CSetTimeDeleteFragment(mInstance)
        mSetOptionsFragment = CSetOptionsFragment(mInstance)

        mViewPager.adapter = object : FragmentStateAdapter(this@CAlarmEditActivity) {
            override fun getItemCount(): Int = NUM_PAGES

            override fun createFragment(position: Int): Fragment =
                if (position == 1) mSetOptionsFragment else mSetTimeDeleteFragment
        }
        mViewPager.registerOnPageChangeCallback(mOnPageChangeListener)
    }

    override fun scrollViewPager(forward: Boolean) {
        if (forward) {
            if (mViewPager.currentItem < NUM_PAGES - 1) {
                mViewPager.currentItem = mViewPager.currentItem + 1
            }
        } else if (mViewPager.currentItem == 0) {
            super.onBackPressed()
        } else {
            mViewPager.currentItem = mViewPager.currentItem - 1
        }
    }

    /**
     * Reached only from the options page's save, after the view model sent the update.
     */
    override fun finishActivity() {
        setResult(RESULT_OK, Intent().putExtra("com.samsung.android.watch.alarm.ALARM_DATA",
            mItemViewModel.getItem().getAsByteArray()))
        super.finishActivity()
    }

    companion object {
        private const val TAG = "CAlarmEditActivity"
    }
}
