/*
 * Plays one beep from a raw resource through a new MediaPlayer on each call. The audio usage is
 * chosen from the current audio mode and ringer mode. Each player releases itself from its
 * completion or error listener, so the caller keeps no handle and does no cleanup. Setup failures
 * are logged and not passed to the caller.
 */
package com.samsung.android.watch.alarm.viewmodel

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer

import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.util.Logger

class AlarmBeepPlayer(private val mContext: Context) {
    fun playBeepSound() {
        Logger.i(TAG, "playBeepSound")
        val soundPlayer = MediaPlayer()
        val audioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        try {
            soundPlayer.let { mediaPlayer ->
                mediaPlayer.setOnErrorListener { player, _, _ ->
                    Logger.i(TAG, "Error occurred while playing audio.")
                    player.stop()
                    player.release()
                    // Returning true marks the error as handled, so the completion listener does
                    // not also run and release the player a second time.
                    true
                }
                mediaPlayer.setOnCompletionListener { player ->
                    player.stop()
                    player.release()
                }
                // Closing the descriptor right after setDataSource is allowed, because the player
                // keeps its own reference to the data.
                mContext.resources.openRawResourceFd(R.raw.s_alarms_in_call).let { fd ->
                    mediaPlayer.setDataSource(
                        fd.fileDescriptor,
                        fd.startOffset,
                        fd.length
                    )
                    fd.close()
                }
                // Example: MODE_RINGTONE with RINGER_MODE_VIBRATE selects USAGE_ALARM, and
                // MODE_RINGTONE with RINGER_MODE_NORMAL selects USAGE_NOTIFICATION. Any other
                // mode, such as MODE_IN_CALL, selects USAGE_VOICE_COMMUNICATION. Each branch logs
                // the volume of the stream that matches its usage.
                if (audioManager.mode == AudioManager.MODE_RINGTONE) {
                    if (audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT ||
                        audioManager.ringerMode == AudioManager.RINGER_MODE_VIBRATE
                    ) {
                        mediaPlayer.setAudioAttributes(
                            AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_ALARM)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
                        )
                        Logger.i(
                            TAG, "STREAM_ALARM = " +
                                audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
                        )
                    } else {
                        mediaPlayer.setAudioAttributes(
                            AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
                        )
                        Logger.i(
                            TAG, "STREAM_NOTIFICATION = " + audioManager.getStreamVolume(
                                AudioManager.STREAM_NOTIFICATION
                            )
                        )
                    }
                } else {
                    mediaPlayer.setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
                    )
                    Logger.i(
                        TAG, "STREAM_VOICE_CALL = " +
                            audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
                    )
                }
                // Audio attributes must be set before prepare(). This synchronous prepare blocks
                // the caller until the resource is ready to play.
                mediaPlayer.prepare()
                mediaPlayer.setLooping(false)
                mediaPlayer.start()
                Logger.i(TAG, "playBeepSound mSoundPlayer.start")
            }
        } catch (e: Exception) {
            // A failure in any step above ends here and is only logged.
            Logger.i(TAG, "playBeepSound Exception $e")
        }
    }

    companion object {
        private val TAG = "AlarmBeepPlayer"
    }
}
