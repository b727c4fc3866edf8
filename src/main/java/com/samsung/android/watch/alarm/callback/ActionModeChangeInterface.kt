/*
 * Callback that switches action mode on or off, with or without animation.
 */
package com.samsung.android.watch.alarm.callback

interface ActionModeChangeInterface {
    fun setActionModeWithAnimation(check: Boolean)
    fun setActionMode(check: Boolean)

    companion object
}
