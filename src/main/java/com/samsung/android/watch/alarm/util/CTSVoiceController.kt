/*
 * Passes a spoken prompt back to the voice interaction that started an activity, and ends that
 * request as either complete or aborted.
 */
package com.samsung.android.watch.alarm.util

import android.app.Activity
import android.app.VoiceInteractor.AbortVoiceRequest
import android.app.VoiceInteractor.CompleteVoiceRequest
import android.app.VoiceInteractor.Prompt

object CTSVoiceController {

    init {
        Logger.i("CTSVoiceController", "CtsVoiceController init")
    }

    fun notifyVoice(activity: Activity, message: String, isTextReadyForResponse: Boolean) {
        // This is null when the activity was not started by a voice interaction, and then the call
        // does nothing.
        val voiceInteractor = activity.voiceInteractor

        voiceInteractor?.let {
            val prompt = Prompt(message)
            // Both branches send the same prompt and no result bundle.
            if (isTextReadyForResponse) {
                it.submitRequest(CompleteVoiceRequest(prompt, null))
            } else {
                it.submitRequest(AbortVoiceRequest(prompt, null))
            }
        }
    }
}
