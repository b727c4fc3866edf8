package com.samsung.android.watch.alarm.activity

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.google.android.gms.tasks.OnSuccessListener
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.model.ChinaHolidayManager
import com.samsung.android.watch.alarm.model.ChinaHolidayPreference
import com.samsung.android.watch.alarm.sync.DataLayerUtil
import com.samsung.android.watch.alarm.util.Logger

/**
 * Asks the phone for fresh Chinese holiday data and waits for it. It returns RESULT_OK once
 * ChinaHolidayManager has stored the data, and RESULT_CANCELED (the default) when the user leaves
 * first.
 */
class UpdateChinaHolidayActivity : Activity() {
    private val TAG = "UpdateChinaHolidayActivity"

    private lateinit var mPreferences: SharedPreferences

    // Held in a field: SharedPreferences keeps its listeners only weakly.
    private val mListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
        if (!ChinaHolidayManager.isDateToUpdate(this)) {
            Logger.i(TAG, "china holiday updated")
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            text = getString(R.string.update_china_holiday_message)
        })
        mPreferences = ChinaHolidayPreference.getInstance(this).preferences
        mPreferences.registerOnSharedPreferenceChangeListener(mListener)
        DataLayerUtil.sendMessageAllRequestChinaHolidayUpdate(this, "Update China Holiday",
            OnSuccessListener<Int> {
                Logger.i(TAG, "sendMessageAllRequestChinaHolidayUpdate success")
            })
    }

    override fun onDestroy() {
        mPreferences.unregisterOnSharedPreferenceChangeListener(mListener)
        super.onDestroy()
    }
}
