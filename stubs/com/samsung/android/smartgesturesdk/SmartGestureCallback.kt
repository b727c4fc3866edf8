// Stands in for Samsung's smart gesture SDK (com.samsung.android.smartgesturesdk): told when a gesture is detected.
package com.samsung.android.smartgesturesdk

interface SmartGestureCallback {
    fun onGestureDetected(type: SmartGestureType)
}
