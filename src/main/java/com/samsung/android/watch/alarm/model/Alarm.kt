package com.samsung.android.watch.alarm.model

class Alarm {
    /**
     * REPEAT_DAYS holds seven single-bit flags, one per hex digit, 0x10000000 down to 0x10.
     */
    companion object {
        // Bit flags of the repeat days
        val REPEAT_DAYS = intArrayOf(
            268435456, 16777216, 1048576, 65536, 4096,
            256, 16
        )
        var isStopAlarmAlert = true
    }
}
