// Stands in for the watch maker's sem* members of android.media.AudioManager, absent from the public framework, as
// extensions on the framework's public calls. The focused package has no public call: the host sets it here.
package com.samsung.android.stubs

import android.media.AudioManager

object SemAudioManager {
    /** Host side: the package that holds audio focus; null when none. */
    @Volatile
    @JvmStatic
    var audioFocusedPackageName: String? = null
}

/** True when a recording is active from the audio source, or from any source when it is -1. */
fun AudioManager.semIsRecordActive(source: Int): Boolean =
    activeRecordingConfigurations.any { source == -1 || it.clientAudioSource == source }

fun AudioManager.semGetAudioFocusedPackageName(): String? = SemAudioManager.audioFocusedPackageName

fun AudioManager.semGetRingerModeInternal(): Int = ringerMode
