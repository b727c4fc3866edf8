/*
 * Sends in-process alarm control signals and wraps two platform hooks reached by reflection. Every
 * send method builds an action-only Intent through sendLocalBroadcast, so only receivers
 * registered with the same LocalBroadcastManager in this process get it. Each plain action has a
 * "C_" counterpart, and a receiver registered for one does not get the other.
 * getGoToSleepReasonSleepButtonValue reads a PowerManager constant with a numeric fallback, and
 * setFps passes a divisor to a Choreographer method that may not exist.
 */
package com.samsung.android.watch.alarm.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.view.Choreographer
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class AlertUtils {
    companion object {
        /**
         * The Intent has no extras and no target component, so receivers match on the action
         * string alone; sendBroadcast reaches only receivers registered through
         * LocalBroadcastManager, not through Context.registerReceiver.
         */
        fun sendLocalBroadcast(context: Context, action: String) {
            Intent(action)
                .also {

                    LocalBroadcastManager.getInstance(context).sendBroadcast(it)
                }
        }

        /**
         * Send a local broadcast to signal the alarm alert service to stop
         *
         * @param context - the context requiring the service to stop
         */
        fun sendStopAlarmService(context: Context) {
            sendLocalBroadcast(context, "com.samsung.android.watch.alarm.ACTION_LOCAL_ALARM_STOP_ALERT_SERVICE")
        }

        fun sendCStopAlarmService(context: Context) {
            sendLocalBroadcast(context, "com.samsung.android.watch.alarm.C_ACTION_LOCAL_ALARM_STOP_ALERT_SERVICE")
        }

        fun sendDismissAlarmAlertActivity(context: Context) {
            sendLocalBroadcast(context, "com.samsung.android.watch.alarm.ACTION_ALARM_COMMON_STOP_ALERT_AND_SERVICE")
        }

        fun sendCDismissAlarmAlertActivity(context: Context) {
            sendLocalBroadcast(context, "com.samsung.android.watch.alarm.C_ACTION_ALARM_COMMON_STOP_ALERT_AND_SERVICE")
        }

        fun sendFinishAlarmAlertActivity(context: Context) {
            sendLocalBroadcast(context, "com.samsung.android.watch.alarm.ACTION_LOCAL_ALARM_FINISH_ALERT_ACTIVITY")
        }

        fun sendCFinishAlarmAlertActivity(context: Context) {
            sendLocalBroadcast(context, "com.samsung.android.watch.alarm.C_ACTION_LOCAL_ALARM_FINISH_ALERT_ACTIVITY")
        }

        fun sendCStopAlarmAlertIntent(context: Context) {
            sendLocalBroadcast(context, "com.samsung.android.watch.alarm.C_ACTION_LOCAL_ALARM_STOP")
        }

        fun getGoToSleepReasonSleepButtonValue(context: Context): Int {
            var value = context.run {
                try {
                    // getField finds only public fields, and reading it through the PowerManager
                    // instance also works for a static field. Any failure, whether the field is
                    // missing, inaccessible or not an Int, is caught and becomes -1.
                    val field = PowerManager::class.java.getField("GO_TO_SLEEP_REASON_SLEEP_BUTTON")
                    val pMgr = getSystemService(Context.POWER_SERVICE) as PowerManager
                    field.get(pMgr) as Int
                } catch (e: Exception) {
                    Logger.e("AlertUtils", "get goToSleepReason $e")
                    -1
                }
            }
            // fall back to the default sleep button reason when the field is unavailable
            if (value == -1) {
                // A field that really holds -1 is replaced the same way, so this method never
                // returns -1.
                value = 6
            }
            return value
        }

        fun set30fps() {
            // Divisor 2 here and 1 in set60fps both go through setFps, so both do nothing where
            // the method is absent.
            setFps(2)
        }

        fun set60fps() {
            setFps(1)
        }

        /**
         * Choreographer.getInstance throws if the calling thread has no Looper. A platform without
         * semSetFPSDivisor keeps its frame rate. Invoke exceptions are not caught here and reach
         * the caller.
         */
        @SuppressLint("DiscouragedPrivateApi")
        fun setFps(divisor: Int) {
            // This is fetched before the method lookup, so a thread without a Looper fails even on
            // a platform lacking semSetFPSDivisor.
            val instance: Choreographer = Choreographer.getInstance()
            val cls = Choreographer::class.java
            val method = try {
                // getDeclaredMethod searches only Choreographer's own declared methods, not its
                // superclasses.
                cls.getDeclaredMethod("semSetFPSDivisor", Int::class.java)
            } catch (e: NoSuchMethodException) {
                Logger.e("AlertUtils", "setFps $e")
                return
            }
            method.invoke(instance, divisor)
        }
    }
}
