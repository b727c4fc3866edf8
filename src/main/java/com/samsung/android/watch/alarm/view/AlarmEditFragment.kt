/*
 * Base for edit fragments that share one AlarmItemViewModel. The view model is fetched from the
 * activity's ViewModelProvider, so all fragments in that activity see the same instance.
 * Subclasses must call super in onCreate and saveAlarm.
 */
package com.samsung.android.watch.alarm.view

import android.os.Bundle

import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModelProvider

import com.samsung.android.watch.alarm.viewmodel.AlarmEditFragmentListener
import com.samsung.android.watch.alarm.viewmodel.AlarmItemViewModel

abstract class AlarmEditFragment (
    mListener: AlarmEditFragmentListener
): AlarmEditFragmentBase(mListener) {

    lateinit var mItemViewModel: AlarmItemViewModel
    /**
     * Lets callers check whether onCreate has run yet.
     */
    fun viewModelInitialized(): Boolean {
        return ::mItemViewModel.isInitialized
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mItemViewModel = ViewModelProvider(requireActivity()).get(AlarmItemViewModel::class.java)
    }

    @CallSuper
    open fun saveAlarm() {
        mItemViewModel.saveAlarm(context)
    }
}
