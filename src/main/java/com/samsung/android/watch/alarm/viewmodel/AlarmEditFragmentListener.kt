/*
 * Lets the alarm edit fragment finish its activity or go next.
 */
package com.samsung.android.watch.alarm.viewmodel

interface AlarmEditFragmentListener {
    fun finishActivity()
    fun onNextClicked()
}
