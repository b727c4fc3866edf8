// Stands in for the gesture sensor SDK (com.samsung.android.smartgesturesdk): connects callbacks to the gesture
// sensor service. Here the host plays the sensor: reportGesture tells every callback connected for that gesture.
package com.samsung.android.smartgesturesdk

import android.content.Context

class SmartGestureSdk {
    fun connectService(context: Context, callback: SmartGestureCallback, type: SmartGestureType) {
        synchronized(connected) { connected.add(callback to type) }
    }

    fun disconnectService(context: Context, callback: SmartGestureCallback, type: SmartGestureType) {
        synchronized(connected) { connected.remove(callback to type) }
    }

    companion object {
        private val connected = LinkedHashSet<Pair<SmartGestureCallback, SmartGestureType>>()

        /** Host side: reports a detected gesture; returns how many callbacks were told. */
        @JvmStatic
        fun reportGesture(type: SmartGestureType): Int {
            val targets = synchronized(connected) { connected.filter { it.second == type } }
            targets.forEach { it.first.onGestureDetected(type) }
            return targets.size
        }

        @JvmStatic
        fun reset() = synchronized(connected) { connected.clear() }
    }
}
