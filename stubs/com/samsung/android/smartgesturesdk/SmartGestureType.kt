// Stands in for the gesture sensor SDK (com.samsung.android.smartgesturesdk): the gestures a callback can ask for.
package com.samsung.android.smartgesturesdk

enum class SmartGestureType {
    SHAKE
}
