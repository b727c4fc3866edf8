/*
 * Bound service that answers Messenger requests for the next alarm's time. A client binds,
 * receives the Messenger binder from onBind, and sends what 100 with arg1 set to a complication id
 * and replyTo set. The handler stores replyTo in mClient. It then replies with what 100 and an
 * "alarm_time" long, or with what 200 and no data when there is no alarm. Each request overwrites
 * mClient, so later sends go to the latest requester.
 */
package com.samsung.android.watch.alarm.complications

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import com.samsung.android.watch.alarm.util.FindNextAlarm
import com.samsung.android.watch.alarm.util.Logger

private const val TAG = "AlarmComplicationMessengerService"

class AlarmComplicationMessengerService : Service() {

    /**
     * Bound to the main looper, so requests are handled one at a time on the UI thread, and the
     * FindNextAlarm lookup runs there too.
     */
    internal inner class IncomingHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                100 -> {
                    this@AlarmComplicationMessengerService.mClient = msg.replyTo
                    try {
                        // A null replyTo is only logged. The lookup still runs, and the safe calls
                        // below skip sending.
                        if (mClient == null) {
                            Logger.i(TAG, "mClient is null")
                        }

                        val nextAlarmItem = FindNextAlarm.getNextAlarmItem(applicationContext)
                        if (nextAlarmItem != null) {
                            // arg1 is echoed back so the client can tell which complication the
                            // reply is for.
                            sendAlarmDataMessageToClient(msg.arg1, nextAlarmItem.mAlertTime)
                        } else {
                            // No upcoming alarm
                            val message = Message.obtain(null, 200, msg.arg1, 0)
                            mClient?.send(message)
                        }
                    } catch (e: RemoteException) {
                        // A RemoteException from send, such as when the client process has died,
                        // is logged and dropped.
                        Logger.i(TAG, "Exception : $e")
                    }
                }
                else -> {
                    super.handleMessage(msg)
                }
            }
        }
    }

    private val mMessenger = Messenger(IncomingHandler())
    var mClient: Messenger? = null

    @Throws(RemoteException::class)
    fun sendAlarmDataMessageToClient(complicationId: Int, alarmTime: Long) {
        val message = Message.obtain(null, 100, complicationId, 0)
        val data = Bundle()
        data.putLong("alarm_time", alarmTime)
        message.data = data
        mClient?.send(message)
    }

    override fun onDestroy() {
        Logger.i(TAG, "onDestroy()")
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return mMessenger.binder
    }
}
