/*
 * Forwards next-step and finish requests to the AlarmEditFragmentListener given at construction,
 * which subclasses cannot reach directly.
 */
package com.samsung.android.watch.alarm.view

import androidx.fragment.app.Fragment

import com.samsung.android.watch.alarm.viewmodel.AlarmEditFragmentListener

abstract class AlarmEditFragmentBase (
    private val mListener: AlarmEditFragmentListener): Fragment() {

    fun onNextClicked() {
        mListener.onNextClicked()
    }

    fun callFinishActivity() {
        mListener.finishActivity()
    }
}
