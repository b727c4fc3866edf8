// Stands in for Samsung's smart gesture SDK (com.samsung.android.smartgesturesdk): the gestures a callback can ask for.
package com.samsung.android.smartgesturesdk

enum class SmartGestureType {
    SHAKE
}
