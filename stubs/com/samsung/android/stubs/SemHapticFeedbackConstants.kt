// Stands in for the watch maker's android.view.HapticFeedbackConstants.semGetVibrationIndex, absent from the public
// framework: maps a haptic index to the pattern id that SemVibrationEffect.semCreateWaveform plays.
package com.samsung.android.stubs

object SemHapticFeedbackConstants {
    private const val PATTERN_ID_BASE = 50000

    @JvmStatic
    fun semGetVibrationIndex(index: Int): Int = PATTERN_ID_BASE + index
}
