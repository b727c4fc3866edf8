// Stands in for the watch maker's additions to android.os.VibrationEffect (semCreateWaveform and the nested SemMagnitudeType),
// absent from the public framework: builds the waveform of a haptic pattern id with VibrationEffect.createWaveform.
package com.samsung.android.stubs

import android.os.VibrationEffect

object SemVibrationEffect {
    enum class SemMagnitudeType(val amplitude: Int) {
        TYPE_NOTIFICATION(VibrationEffect.DEFAULT_AMPLITUDE)
    }

    /** The pattern id picks 1 to 3 pulses of 100 to 300 ms, each after a 200 ms pause; repeat is createWaveform's. */
    @JvmStatic
    fun semCreateWaveform(index: Int, repeat: Int, type: SemMagnitudeType): VibrationEffect {
        val pulses = index % 3 + 1
        val pulseMs = 100L + index % 5 * 50
        val timings = LongArray(pulses * 2) { if (it % 2 == 0) 200L else pulseMs }
        val amplitudes = IntArray(pulses * 2) { if (it % 2 == 0) 0 else type.amplitude }
        return VibrationEffect.createWaveform(timings, amplitudes, repeat)
    }
}
