/*
 * Callback that sets a check icon with animation while in action mode.
 */
package com.samsung.android.watch.alarm.callback

interface CheckableInActionModeInterface {
    fun setCheckIconWithAnimation(check: Boolean)
}
