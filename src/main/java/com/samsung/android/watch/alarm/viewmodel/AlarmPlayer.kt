/*
 * Plays an alarm's looping sound and vibration for a given context, chosen by a bit mask: bit 0x1
 * selects sound and 0x10 selects vibration. Callers set resources with setSoundResources and a
 * mode with setPlayMode, then call play; pause and release undo it. Sound starts only once
 * transient audio focus is granted. The focus listener stops both outputs on focus loss and copies
 * a mute flag into AlarmService or CAlarmService static state. A null mSoundPlayer or
 * mAlarmVibrator marks that output as stopped, and the play methods check this before starting.
 */
package com.samsung.android.watch.alarm.viewmodel

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.VibrationEffect
import android.os.Vibrator

import com.samsung.android.stubs.SemVibrationEffect
import com.samsung.android.watch.alarm.util.Logger

/**
 * A Wrapper class to define All the properties and functions for
 * Playing Music and Vibration
 *
 * @param mContext the Context
 */

class AlarmPlayer(val mContext: Context, val TAG: String) {

    private var mAudioManager: AudioManager? = null
    private lateinit var mSoundUri: Uri
    /**
     * Passed unchanged to SemVibrationEffect.semCreateWaveform.
     */
    private var mVibPattern = 0
    private var mPlayMode: Int = 0
    private var mSoundPlayer: MediaPlayer? = null
    private var mAlarmVibrator: Vibrator? = null
    /**
     * Set only after a granted focus request, so abandonAudioFocus skips the call when focus was
     * never held.
     */
    private var mHasFocus: Boolean = false
    private var mIsMute = false

    /**
     * OnAudioFocusChangeListener for supporting music focus case.
     * On focus loss, alarm sound and vibration stop and the alarm is marked as muted;
     * on focus gain, the mute flag is cleared.
     */
    private val mAudioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        Logger.i(TAG, "onAudioFocusChange - focusChange : $focusChange")
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                Logger.i(TAG, "case FOCUS_LOSS(-1) or FOCUS_LOSS_TRANSIENT(-2)")
                mIsMute = true
                stopSound() // req: stop alarm music playing
                stopVibrate() // req: stop alarm vibration
                // For any context that is not an AlarmService, the flag on CAlarmService is
                // written instead.
                if (mContext is AlarmService) {
                    AlarmService.mIsMute = true
                } else {
                    CAlarmService.mIsMute = true
                }
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                mIsMute = false
                if (mContext is AlarmService) {
                    AlarmService.mIsMute = false
                } else {
                    CAlarmService.mIsMute = false
                }
            }
        }
    }

    init {
        mAudioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    fun setPlayMode(playMode: Int) {
        Logger.i(TAG, "setPlayMode $playMode")
        mPlayMode = playMode
    }

    fun removeSoundPlayMode() {
        // Keeps only the vibration bit; for example, mode 0x11 becomes 0x10, so a later play()
        // vibrates without sound.
        mPlayMode = mPlayMode and 0x10
    }

    fun play() {
        Logger.i(TAG, "Play Alarm with playMode = $mPlayMode")
        // The bits are tested independently, so 0x11 plays both outputs and 0 plays neither.
        if (mPlayMode and 1 > 0) {
            playSound()
        }
        if (mPlayMode and (0x10) > 0) {
            playVibration()
        }
    }

    fun playSound() {
        val audioAttributes = getAudioAttributes()
        val focusRequest = getAudioFocusRequest(audioAttributes)
        // The first call builds and prepares a new player; later calls reuse it, which is how
        // playback resumes after pause().
        if (null == mSoundPlayer) {

            mSoundPlayer = MediaPlayer()
            // On a playback error the player is torn down and focus is given back, so the next
            // playSound builds a fresh player.
            mSoundPlayer?.setOnErrorListener(MediaPlayer.OnErrorListener { mp, what, extra ->
                Logger.i(TAG, "Error occurred while playing audio.")
                mp.stop()
                mp.release()
                mSoundPlayer = null
                abandonAudioFocus()
                true
            })
            try {
                mSoundPlayer?.setAudioAttributes(audioAttributes)
                // mSoundUri is lateinit, so if setSoundResources was never called this throws, and
                // the catch below releases the half-built player.
                mSoundPlayer?.setDataSource(mContext, mSoundUri)
                mSoundPlayer?.prepare()
                mSoundPlayer?.setLooping(true)
                mSoundPlayer?.setVolume(1.0f,
                        1.0f)
                var requestResult = mAudioManager?.requestAudioFocus(focusRequest)
                Logger.i(TAG, "requestAudioFocus = $requestResult")
                // Without granted focus the player stays prepared but idle; a later call takes the
                // reuse branch and asks for focus again.
                if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == requestResult) {
                    mSoundPlayer?.start()
                    Logger.i(TAG, "playSound mSoundPlayer.start")
                    mHasFocus = true
                }
            } catch (e: Exception) {
                Logger.i(TAG, "playSound Exception $e")
                mSoundPlayer?.release()
                mSoundPlayer = null
                abandonAudioFocus()
            }
        } else if (null != mSoundPlayer) {
            // If the player is already playing nothing happens, so repeated play() calls don't
            // restart the sound.
            if (!mSoundPlayer!!.isPlaying) {
                mSoundPlayer?.setLooping(true)

                val requestResult = mAudioManager?.requestAudioFocus(focusRequest)
                if (null != requestResult && AudioManager.AUDIOFOCUS_REQUEST_GRANTED == requestResult) {
                    mSoundPlayer?.start()
                    Logger.i(TAG, "playSound else mSoundPlayer.start")
                    mHasFocus = true
                }
            }
        }
    }

    fun pause() {
        mSoundPlayer?.pause()
        abandonAudioFocus()
        stopVibrate()
    }

    /**
     * Nulls the audio manager, so after release any focus request in playSound yields null and the
     * player is never started.
     */
    fun release() {
        abandonAudioFocus()
        stopSound()
        stopVibrate()
        mAudioManager = null
    }

    fun getAudioAttributes(): AudioAttributes {
        return AudioAttributes.Builder()
                .setLegacyStreamType(AudioManager.STREAM_ALARM)
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
    }

    fun getAudioFocusRequest(audioAttributes: AudioAttributes): AudioFocusRequest {
        // Transient focus with alarm-usage attributes; the same listener object is passed here and
        // to abandonAudioFocus.
        return AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(audioAttributes)
                .setOnAudioFocusChangeListener(mAudioFocusListener)
                .build()
    }

    fun setSoundResources(soundUri: Uri, vibPattern: Int) {
        mVibPattern = vibPattern
        mSoundUri = soundUri
    }




    /**
     * Looks up the system vibrator lazily and caches it; stopVibrate clears the cache.
     */
    fun getAlarmVibrator(): Vibrator? {
        if (null == mAlarmVibrator) {
            mAlarmVibrator = mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        return mAlarmVibrator
    }

    fun playVibration() {
        Logger.i(TAG, "playVibration")
        // A non-null mAlarmVibrator means a vibration is already running, so repeated calls don't
        // restart the waveform until stopVibrate resets it.
        if (null == mAlarmVibrator) {
            var audioAttributes: AudioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .build()
            var vibEffect: VibrationEffect =
                SemVibrationEffect.semCreateWaveform(
                    mVibPattern,
                    0,
                    SemVibrationEffect.SemMagnitudeType.TYPE_NOTIFICATION
                )
            getAlarmVibrator()?.vibrate(vibEffect, audioAttributes)
        }
    }

    fun stopVibrate() {
        Logger.i(TAG, "stopVibrate")
        mAlarmVibrator?.cancel()
        mAlarmVibrator = null
    }



    fun stopSound() {
        Logger.i(TAG, "stopSound")
        // Pause, stop, reset and release run in that order, and the field is nulled so the next
        // playSound creates a new player.
        if (null != mSoundPlayer) {
            mSoundPlayer?.pause()
            mSoundPlayer?.stop()
            mSoundPlayer?.reset()
            mSoundPlayer?.release()
            mSoundPlayer = null
        }
    }

    fun abandonAudioFocus() {
        if (mHasFocus) {
            mAudioManager?.abandonAudioFocus(mAudioFocusListener)
            mHasFocus = false
        }
    }
}
