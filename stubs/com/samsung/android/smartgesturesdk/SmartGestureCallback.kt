// Stands in for the gesture sensor SDK (com.samsung.android.smartgesturesdk): told when a gesture is detected.
package com.samsung.android.smartgesturesdk

interface SmartGestureCallback {
    fun onGestureDetected(type: SmartGestureType)
}
