/*
 * Lets the user turn holiday handling for an alarm on or off and, where the device supports it,
 * choose whether substitute holidays are included, then returns the choice to the caller as an
 * activity result. onCreate reads the starting values from the launching intent and builds the
 * switch and the include/exclude rows. The switch row listener, clickHandler and onActivityResult
 * all change the shared fields mIsHolidayOn, mCheckedPos and mIsSubstituteHolidayOn, and
 * resetClick redraws the rows from those fields. Back press and swipe-to-dismiss both end in
 * sendDataChangedBroadCast, which packs the final values into the result and finishes.
 */
package com.samsung.android.watch.alarm.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.wear.widget.SwipeDismissFrameLayout

import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.feature.Feature
import com.samsung.android.watch.alarm.model.ChinaHolidayManager
import com.samsung.android.watch.alarm.util.AccessibilityUtils
import com.samsung.android.watch.alarm.util.Logger

class AlarmHolidayActivity : Activity() {

    private lateinit var mSwitch: SwitchCompat
    private lateinit var mSwitchText: TextView
    private lateinit var mIncludeView: LinearLayout
    private lateinit var mExcludeView: LinearLayout
    private lateinit var mSwipeDismissFrameLayout: SwipeDismissFrameLayout
    // 0 = include substitute holidays, 1 = exclude them
    private var mCheckedPos: Int = -1
    private var mIsHolidayOn = true
    private var mIsSubstituteHolidayOn = false
    /**
     * Row labels in the same order as mCheckedPos, so index 0 is the include row and index 1 is
     * the exclude row.
     */
    private var mSubstituteHolidayList = ArrayList<String>()
    private var mSupportKorHoliday = false
    private var mSupportChinaHoliday = false

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm_holiday)
        intent?.run {
            // Missing extras read as false, so a bare launch starts with the switch off and the
            // exclude row selected.
            mIsHolidayOn = getBooleanExtra("alarm_holiday_on", false)
            mIsSubstituteHolidayOn = getBooleanExtra("alarm_sub_holiday_on", false)
        }
        mSubstituteHolidayList.add(resources.getString(R.string.alarm_include_holidays))
        mSubstituteHolidayList.add(resources.getString(R.string.alarm_exclude_holidays))

        // Example: alarm_sub_holiday_on = true gives 0, which checks the include row.
        mCheckedPos = if (!mIsSubstituteHolidayOn) 1 else 0

        mSwitch = findViewById(R.id.switch_onOff)
        mSwitchText = findViewById(R.id.switch_onOff_text)
        mSwitch.isChecked = mIsHolidayOn
        mSwitchText.text = resources.getString(if (mIsHolidayOn) R.string.on_text else R.string.off_text)

        mSupportKorHoliday =
                Feature.isSupportSubstituteHolidayAlarm()
        mSupportChinaHoliday =
                Feature.isSupportChnHolidayAlarm()

        mIncludeView = findViewById<LinearLayout>(R.id.include)
        mExcludeView = findViewById<LinearLayout>(R.id.exclude)
        // The include/exclude rows are shown, labelled and styled only when substitute holiday
        // alarms are supported; otherwise the whole box is hidden.
        if (mSupportKorHoliday) {
            findViewById<LinearLayout>(R.id.holiday_box).visibility = View.VISIBLE
            findViewById<TextView>(R.id.holiday_title).visibility = View.VISIBLE
            findViewById<TextView>(R.id.holiday_message).visibility = View.VISIBLE
            mIncludeView.findViewById<TextView>(android.R.id.text1)
                    .text = mSubstituteHolidayList[0]
            mIncludeView.background = resources.getDrawable(R.drawable.common_list_top_ripple_bg)
            mExcludeView.findViewById<TextView>(android.R.id.text1)
                    .text = mSubstituteHolidayList[1]
            mExcludeView.background = resources.getDrawable(R.drawable.common_list_bottom_ripple_bg)

            resetClick()
        } else {
            findViewById<LinearLayout>(R.id.holiday_box).visibility = View.GONE
            findViewById<TextView>(R.id.holiday_title).visibility = View.GONE
            findViewById<TextView>(R.id.holiday_message).visibility = View.GONE
        }
        // run makes the switch row the receiver, so this passes that row to the listener setup.
        findViewById<LinearLayout>(R.id.holiday_switch).run {
            setHolidayClickListener(this)
        }
        mSwipeDismissFrameLayout = findViewById(R.id.swipe_layout)
        mSwipeDismissFrameLayout.requestFocus()
        setSwipeCallback()
    }

    /**
     * Tapping the row turns holiday off at once, but turning it on may be deferred to
     * UpdateChinaHolidayActivity; each path refreshes the row's accessibility description
     * afterwards.
     */
    fun setHolidayClickListener(layout: LinearLayout): Unit = with(layout) {
        setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mSwitch.isChecked) {
                    mSwitch.isChecked = !mSwitch.isChecked
                    mSwitchText.text = this@AlarmHolidayActivity.resources.getString(R.string.off_text)
                    mIsHolidayOn = false
                    AccessibilityUtils.setHolidayButtonContentDescription(this@AlarmHolidayActivity,
                            false, this@with)
                } else {
                    // While the update activity is open the switch stays off, so the description
                    // set below still reports off until onActivityResult runs.
                    if (mSupportChinaHoliday && ChinaHolidayManager.isDateToUpdate(this@AlarmHolidayActivity)) {
                        val intent = Intent(this@AlarmHolidayActivity, UpdateChinaHolidayActivity::class.java)
                        startActivityForResult(intent, REQUEST_CODE)
                    } else {
                        setHolidayOn()
                    }
                    AccessibilityUtils.setHolidayButtonContentDescription(this@AlarmHolidayActivity,
                            mSwitch.isChecked, this@with)
                }
                // Re-enables the rows or dims them to 0.4 alpha to follow the new mIsHolidayOn.
                resetClick()
            }
        })
        // Sets the description once at wiring time so it matches the state read in onCreate.
        AccessibilityUtils.setHolidayButtonContentDescription(this@AlarmHolidayActivity,
                mSwitch.isChecked, this@with)
    }

    override
    fun onBackPressed() {
        sendDataChangedBroadCast()
        super.onBackPressed()
    }

    /**
     * A tap on the row that is already selected changes nothing, and rows disabled by resetClick
     * do not deliver clicks.
     */
    fun clickHandler(view: View) {
        when (view.id) {
            R.id.include -> {
                if (mCheckedPos != 0) {
                    mCheckedPos = 0
                    mIsSubstituteHolidayOn = true
                    resetClick()
                }
            }
            R.id.exclude -> {
                if (mCheckedPos != 1) {
                    mCheckedPos = 1
                    mIsSubstituteHolidayOn = false
                    resetClick()
                }
            }
        }
    }

    /**
     * Derives both checkboxes from mCheckedPos, so exactly one row is checked once mCheckedPos is
     * 0 or 1.
     */
    fun resetClick() {
        mIncludeView.isEnabled = mIsHolidayOn
        mExcludeView.isEnabled = mIsHolidayOn
        mIncludeView.findViewById<CheckBox>(R.id.holiday_item_checkbox)
                .alpha = if (mIsHolidayOn) 1F else 0.4F
        mIncludeView.findViewById<CheckBox>(R.id.holiday_item_checkbox)
                .isChecked = (mCheckedPos == 0)
        mExcludeView.findViewById<CheckBox>(R.id.holiday_item_checkbox)
                .alpha = if (mIsHolidayOn) 1F else 0.4F
        mExcludeView.findViewById<CheckBox>(R.id.holiday_item_checkbox)
                .isChecked = (mCheckedPos == 1)
    }

    /**
     * Shared exit path for back press and swipe dismissal; it sets the result and then finishes
     * the activity.
     */
    fun sendDataChangedBroadCast() {
        if (mSubstituteHolidayList.isEmpty()) {
            setResult(Activity.RESULT_CANCELED)
        }
        Logger.i(TAG, "sendDataChangedBroadCast :$mIsHolidayOn, $mCheckedPos")
        val intent = Intent().apply {
            putExtra("alarm_holiday_active", mIsHolidayOn)
            // Recomputed from mCheckedPos just before it is written. For example, mCheckedPos 1
            // yields alarm_substitute_holiday = false.
            mIsSubstituteHolidayOn = (mCheckedPos == 0)
            putExtra("alarm_substitute_holiday", mIsSubstituteHolidayOn)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Flips the switch instead of setting it to true. Its callers reach it only while the switch
     * is off, so the flip turns the switch on.
     */
    fun setHolidayOn() {
        mSwitch.isChecked = !mSwitch.isChecked
        mSwitchText.text = resources.getString(R.string.on_text)
        mIsHolidayOn = true
    }

    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the update activity is cancelled, or the result carries a different request code, the
        // switch stays off.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            setHolidayOn()
            AccessibilityUtils.setHolidayButtonContentDescription(this, true, findViewById(R.id.holiday_switch))
        }
    }

    /**
     * A swipe dismissal returns the same result as the back button.
     */
    fun setSwipeCallback() {
        mSwipeDismissFrameLayout.addCallback(object : SwipeDismissFrameLayout.Callback() {
            override
            fun onDismissed(layout: SwipeDismissFrameLayout?) {
                sendDataChangedBroadCast()
            }
        })
    }

    companion object {
        const val TAG = "AlarmHolidayActivity"
        /**
         * Tags the update request so that onActivityResult can recognise its reply.
         */
        val REQUEST_CODE = 100
    }
}
