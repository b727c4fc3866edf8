/*
 * Mirrors AlarmEditFragment, but shares a CAlarmItemViewModel scoped to the activity. It is
 * fetched in onCreate, so subclasses must call super before using mItemViewModel.
 */
package com.samsung.android.watch.alarm.view

import android.os.Bundle

import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModelProvider

import com.samsung.android.watch.alarm.viewmodel.AlarmEditFragmentListener
import com.samsung.android.watch.alarm.viewmodel.CAlarmItemViewModel

abstract class CAlarmEditFragment (
    mListener: AlarmEditFragmentListener
): AlarmEditFragmentBase(mListener) {

    lateinit var mItemViewModel: CAlarmItemViewModel
    fun viewModelInitialized(): Boolean {
        return ::mItemViewModel.isInitialized
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mItemViewModel = ViewModelProvider(requireActivity()).get(CAlarmItemViewModel::class.java)
    }

    @CallSuper
    open fun saveAlarm() {
        // context is null while the fragment is detached, and in that case nothing is saved.
        context?.let { mItemViewModel.saveAlarm(it) }
    }
}
