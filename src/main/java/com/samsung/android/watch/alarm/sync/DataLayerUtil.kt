/*
 * Sends short messages over the Wearable Data Layer to every connected node and looks up this
 * device's node id. Each sendMessageAll helper pairs a fixed path constant with a payload string
 * and hands both to sendMessageToAll. sendMessageToAll fetches the connected nodes asynchronously
 * through getNodes, then sends the payload bytes to each node in turn. The caller's listener is
 * called once for each send that succeeds, while failures are only logged. getLocalNodeId is the
 * one blocking call and waits up to 30 seconds.
 */
package com.samsung.android.watch.alarm.sync

import android.content.Context
import android.net.Uri
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import com.samsung.android.watch.alarm.model.CAlarmItemModel
import com.samsung.android.watch.alarm.util.Logger
import java.util.concurrent.TimeUnit

class DataLayerUtil {
    companion object {
        private const val TAG = "DataLayerUtil"

        /**
         * The path is all that tells one kind of message from another, since every helper sends to
         * the same set of nodes.
         */
        private const val PATH_DISMISS_ALARM = "/w_alarm/dismiss"
        private const val PATH_SNOOZE_ALARM = "/w_alarm/snooze"
        private const val PATH_DELETE_ALARM = "/w_alarm/delete"
        private const val PATH_UPDATE_ALARM = "/w_alarm/update"
        private const val PATH_EDIT_ALARM = "/w_alarm/edit"
        private const val PATH_SHOW_ALARM = "/w_alarm/set"
        private const val PATH_REQUEST_CHINA_HOLIDAY = "/w_alarm/req_china"
        private const val PATH_REQUEST_CHINA_HOLIDAY_UPDATE = "/w_alarm/req_china_holiday_update"
        private const val PATH_OPEN_NOTIFICATION_SETTINGS = "/w_alarm/noti_set"

        /**
         * Only success reaches the listener. If the node query fails, the failure is logged and
         * the listener is never called.
         */
        fun getNodes(context: Context, listener: OnSuccessListener<List<Node>>) {
            val nodeClient = Wearable.getNodeClient(context)
            val nodeListTask = nodeClient.connectedNodes
            nodeListTask.addOnSuccessListener(listener).addOnFailureListener { ex ->
                Logger.e(TAG, "getNodes failure=$ex")
            }
        }

        fun getLocalNodeId(context: Context): String? {
            val nodeClient = Wearable.getNodeClient(context)
            try {
                // Tasks.await blocks the calling thread and throws if called on the main thread. A
                // timeout, an interruption or a failed task is caught below, and the method then
                // returns null.
                val node = Tasks.await(nodeClient.localNode, 30, TimeUnit.SECONDS)
                return node.id
            } catch (e: Exception) {
                Logger.e(TAG, "getLocalNodeId $e")
            }
            return null
        }

        /**
         * No authority is set, so the path "/w_alarm/set" gives the URI "wear:/w_alarm/set".
         */
        fun createUri(path: String): Uri {
            return Uri.Builder().scheme("wear").path(path).build()
        }

        fun sendMessageToAll(context: Context, path: String, data: String, listener: OnSuccessListener<Int>) {
            Logger.i(TAG, "sendMessageToAll path = $path data = $data")
            // The call returns before any message is sent. When no node is connected, the listener
            // is never called.
            getNodes(context) { nodes ->
                if (nodes.isEmpty()) {
                    Logger.e(TAG, "No nodes found")
                    return@getNodes
                }

                val messageClient = Wearable.getMessageClient(context)
                for (node in nodes) {
                    Logger.i(TAG, "sendMessage to node = ${node.displayName} id = ${node.id}")
                    // The payload is encoded as UTF-8 bytes. The listener gets one request id for
                    // each node, so with two nodes it can run twice.
                    val sendMessageTask = messageClient.sendMessage(
                        node.id,
                        path,
                        data.toByteArray()
                    )
                    sendMessageTask.addOnSuccessListener(listener)
                        .addOnFailureListener { exception ->
                            Logger.e(TAG, "sendMessageToAll failure=$exception")
                        }
                }
            }
        }

        fun sendMessageAllStopAlarm(context: Context, data: String, listener: OnSuccessListener<Int>, dismiss: Boolean) {
            // A true dismiss flag sends on the dismiss path, and false sends on the snooze path.
            sendMessageToAll(context, if (dismiss) PATH_DISMISS_ALARM else PATH_SNOOZE_ALARM, data, listener)
        }

        fun sendMessageAllDeleteAlarm(context: Context, id: Int, listener: OnSuccessListener<Int>) {
            // The id goes as decimal text, so 7 is sent as "7".
            sendMessageToAll(context, PATH_DELETE_ALARM, id.toString(), listener)
        }

        fun sendMessageAllUpdateAlarm(context: Context, alarmItem: CAlarmItemModel, listener: OnSuccessListener<Int>) {
            // The update and edit helpers send the same JSON text of the item and differ only by
            // path.
            sendMessageToAll(context, PATH_UPDATE_ALARM, alarmItem.toJSON().toString(), listener)
        }

        fun sendMessageAllEditAlarm(context: Context, alarmItem: CAlarmItemModel, listener: OnSuccessListener<Int>) {
            sendMessageToAll(context, PATH_EDIT_ALARM, alarmItem.toJSON().toString(), listener)
        }

        fun sendMessageAllShowAlarm(context: Context, data: String, listener: OnSuccessListener<Int>) {
            sendMessageToAll(context, PATH_SHOW_ALARM, data, listener)
        }

        fun sendMessageAllRequestChinaHoliday(context: Context, data: String, listener: OnSuccessListener<Int>) {
            sendMessageToAll(context, PATH_REQUEST_CHINA_HOLIDAY, data, listener)
        }

        fun sendMessageAllRequestChinaHolidayUpdate(context: Context, data: String, listener: OnSuccessListener<Int>) {
            sendMessageToAll(context, PATH_REQUEST_CHINA_HOLIDAY_UPDATE, data, listener)
        }

        fun sendMessageAllOpenNotificationSettings(context: Context, data: String, listener: OnSuccessListener<Int>) {
            sendMessageToAll(context, PATH_OPEN_NOTIFICATION_SETTINGS, data, listener)
        }
    }
}
