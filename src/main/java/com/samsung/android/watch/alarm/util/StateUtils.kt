/*
 * Reports device and user state for the alarm app by reading system services, Settings keys, the
 * default Locale and one sysfs path. Every check is a stateless companion function that takes a
 * Context where it needs one and reads fresh values on each call. Composite checks such as
 * isRecordingState, isBezelCueEnabled and isDNDAlarmMuted combine the single checks with
 * short-circuit operators, so later reads are skipped once the result is settled. Settings reads
 * without a default throw when their key is missing, while reads with a default of 0 treat a
 * missing key as off.
 */
package com.samsung.android.watch.alarm.util

import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.os.PowerManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.View
import com.samsung.android.stubs.semGetAudioFocusedPackageName
import com.samsung.android.stubs.semIsRecordActive
import java.io.File
import java.util.Locale

class StateUtils {

    companion object {
        fun isRecordingState(context: Context): Boolean {
            // Both conditions must hold; if no recording is active, the focused package is never
            // queried.
            return isRecordActive(context) && isCurrentAudioFocusPackageName(context)
        }

        fun isRecordActive(context: Context): Boolean {
            val audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // The -1 argument is passed to semIsRecordActive unchanged.
            val isRecordActive = audioManager.semIsRecordActive(-1)
            Logger.i(TAG, "isRecordActive = $isRecordActive")
            return isRecordActive
        }

        fun isCurrentAudioFocusPackageName(context: Context): Boolean {
            val audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val currentPackagename = audioManager.semGetAudioFocusedPackageName()
            Logger.i(TAG, "semGetAudioFocusedPackageName = $currentPackagename")
            // Uses exact string equality, so a null or different focused package gives false.
            return (currentPackagename == VOICE_RECORDER_PACKAGE_NAME)
        }

        // Throws SettingNotFoundException when the setting is missing
        fun isShakeGestureEnabled(context: Context): Boolean {
            return Settings.Global.getInt(context.contentResolver, EXTRA_SETTING_GESTURE_DISMISS_ON) == 1
        }

        fun isTheaterModeOn(context: Context): Boolean {
            // No default is given, so a missing key throws SettingNotFoundException, as in
            // isShakeGestureEnabled.
            return Settings.Global.getInt(context.contentResolver, EXTRA_SETTING_THEATER_MODE_ON) == 1
        }

        fun isHapticFeedBackEnabled(context: Context): Boolean {
            // With a default of 0, a missing setting reads as disabled, and only the value 1
            // counts as enabled.
            return Settings.System.getInt(context.contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1
        }

        fun isBezelCueEnabled(context: Context): Boolean {
            // The touch bezel setting is read first and has no default, so a missing key throws
            // before the hardware check runs; otherwise either source being on is enough.
            val isBezelCueEnabled = isTouchBezelEnabled(context) || isHWBezelSupported()
            Logger.i(TAG, "isBezel: $isBezelCueEnabled")
            return isBezelCueEnabled
        }

        fun isTouchBezelEnabled(context: Context): Boolean {
            return Settings.Global.getInt(context.contentResolver, EXTRA_SETTING_TOUCH_BEZEL_ON) == 1
        }

        fun isHWBezelSupported(): Boolean {
            // Hardware support is judged only by whether this sysfs node exists; its contents are
            // not read.
            return File("/sys/class/sensors/digital_hall").exists()
        }

        fun isVibrateWhenRinging(context: Context): Boolean {
            return Settings.System.getInt(context.contentResolver, Settings.System.VIBRATE_WHEN_RINGING, 0) == 1
        }

        fun isInCallState(context: Context): Boolean {
            try {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // Any state other than idle, whether ringing or off-hook, counts as being in a
                // call.
                return tm.callState != TelephonyManager.CALL_STATE_IDLE
            } catch (e: Exception) {
                Logger.e(TAG, "isInCallState Exception=$e")
            }
            return false
        }

        fun getCallState(context: Context): Int {
            try {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                return tm.callState
            } catch (e: Exception) {
                Logger.e(TAG, "getCallState Exception=$e")
            }
            // Reached only after an exception, so a failure reports idle rather than propagating.
            return TelephonyManager.CALL_STATE_IDLE
        }

        fun isScreenOn(context: Context): Boolean {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            return powerManager.isInteractive
        }

        fun is24HourFormat(context: Context): Boolean {
            return DateFormat.is24HourFormat(context)
        }

        fun isLeftAmPm(): Boolean {
            // Only the bare language code is compared, so the region is ignored; for example, a
            // ko_KR locale gives "ko" and returns true.
            val leftAmPmLanguageList = arrayOf("ko", "ja", "iw", "ur", "zh", "my", "hu")
            val languageCode = Locale.getDefault().language
            leftAmPmLanguageList.forEach { languageStr ->
                if (TextUtils.equals(languageStr, languageCode)) {
                    return true
                }
            }

            return false
        }

        fun isRtl(): Boolean {
            // Direction comes from the default Locale, not from any view's resolved layout
            // direction.
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                Logger.i(TAG, "isRtl is true!")
                return true
            }
            return false
        }

        fun isDNDAlarmMuted(context: Context): Boolean {
            // DND is read first; alarms count as muted only when DND is on and the policy does not
            // allow alarms.
            return isDNDOn(context) && isDisallowAlarms(context)
        }

        fun isDNDOn(context: Context): Boolean {
            // Any zen mode other than off counts as on. No default is given, so a missing key
            // throws.
            val isDNDOn = Settings.Global.getInt(context.contentResolver, Settings.Global.ZEN_MODE) != Settings.Global.ZEN_MODE_OFF
            Logger.i(TAG, "isDNDOn=$isDNDOn")
            return isDNDOn
        }

        fun isDisallowAlarms(context: Context): Boolean {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Alarms are disallowed when the alarms bit is clear in the priority categories; a
            // policy with that bit set gives false.
            val isDisallowAlarms = (notificationManager.notificationPolicy.priorityCategories and NotificationManager.Policy.PRIORITY_CATEGORY_ALARMS) == 0
            Logger.i(TAG, "isDisallowAlarms=$isDisallowAlarms")
            return isDisallowAlarms
        }

        fun isRetailMode(context: Context): Boolean {
            // A missing key defaults to 0, so it reads as not in retail mode.
            return Settings.Secure.getInt(context.contentResolver, SETTINGS_SECURE_SHOPDEMO, 0) == 1
        }

        private const val TAG = "StateUtils"
        private const val VOICE_RECORDER_PACKAGE_NAME = "com.samsung.android.wear.voicerecorder"
        private const val EXTRA_SETTING_GESTURE_DISMISS_ON = "setting_gesture_dismiss_on"
        private const val EXTRA_SETTING_THEATER_MODE_ON = "setting_theater_mode_on"
        private const val EXTRA_SETTING_TOUCH_BEZEL_ON = "setting_touch_bezel_on"
        private const val SETTINGS_SECURE_SHOPDEMO = "shopdemo"
    }
}
