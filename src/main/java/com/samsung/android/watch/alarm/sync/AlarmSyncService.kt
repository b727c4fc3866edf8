/*
 * Receives Wearable data-layer callbacks from connected nodes and turns them into local alarm
 * actions. Capability changes update the nearby-network flag held by CAlarmProvider. Data item
 * changes are matched by URI path fragment, and each one either starts a reload in CAlarmProvider
 * on an IO coroutine or passes holiday data to ChinaHolidayManager. Messages on the started and
 * stopped paths either launch CAlarmService in the foreground with the alarm payload or send a
 * stop-alert intent.
 */
package com.samsung.android.watch.alarm.sync

import android.content.Intent
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.WearableListenerService
import com.samsung.android.watch.alarm.model.CAlarmProvider
import com.samsung.android.watch.alarm.model.ChinaHolidayManager
import com.samsung.android.watch.alarm.model.PowerController
import com.samsung.android.watch.alarm.sync.model.AlarmJsonDataModel
import com.samsung.android.watch.alarm.util.AlertUtils
import com.samsung.android.watch.alarm.util.Logger
import com.samsung.android.watch.alarm.viewmodel.CAlarmService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AlarmSyncService : WearableListenerService() {
    /**
     * Created once per service instance and shared by every onMessageReceived call.
     */
    val mPowerController = PowerController()
    override fun onCapabilityChanged(
        capabilityInfo: CapabilityInfo,
    ) {
        val nodes = capabilityInfo.nodes

        Logger.i(TAG, "onCapabilityChanged name=${capabilityInfo.name} nodes=$nodes")

        if (capabilityInfo.name == "/c_alarm/capability") {
            // The peer counts as reachable if any node is nearby. With node A not nearby and node
            // B nearby, the OR gives true; an empty node set leaves false.
            var networkStatus = false

            nodes.forEach {
                networkStatus = networkStatus or it.isNearby
            }

            // The flag is written only when it changes, so repeated callbacks with the same
            // reachability don't call setNetworkStatus again.
            if (networkStatus != CAlarmProvider.getNetworkStatus()) {
                CAlarmProvider.setNetworkStatus(networkStatus)
            }
        }
    }

    override fun onDataChanged(dataEventBuffer: DataEventBuffer?) {
        if (dataEventBuffer == null) {
            Logger.e(TAG, "onDataChanged eventBuffer == null")
            return
        }

        var needToReloadAlarmList = false
        // Each branch tests contains on the URI string in this order, so a URI holding several
        // fragments takes only the first matching branch.
        dataEventBuffer.forEach { event ->
            val dataItem = event.freeze().dataItem
            val uri = dataItem.uri.toString()
            if (uri.contains("/c_alarm/item")) {
                needToReloadAlarmList = true
            } else if (uri.contains("/c_alarm/sort_order")) {
                Logger.i(TAG, "Sort Order Changed")
                // Each reload runs in a new unscoped IO coroutine, and the callback returns
                // without waiting for it to finish.
                CoroutineScope(Dispatchers.IO).launch {
                    CAlarmProvider.reloadSortOrder()
                }
            } else if (uri.contains("/c_alarm/resp_china")) {
                val dataMap = DataMapItem.fromDataItem(event.dataItem).dataMap
                val message = dataMap.getString("msg_id")
                Logger.i(TAG, "message received is $message")
                // Only a msg_id of china_data_update is acted on. Kotlin's nullable equals gives
                // false for a missing msg_id, so nothing is updated then.
                if (message.equals("china_data_update")) {
                    val chinaHolidayMsg = dataMap.getString("china_data")
                    Logger.i(TAG, "china Data received string is $chinaHolidayMsg")
                    ChinaHolidayManager.updateChinaHoliday(this, chinaHolidayMsg)
                }
            } else if (uri.contains("/c_alarm/clockpackage_info")) {
                Logger.i(TAG, "ClockPackageInfo Changed")
                CoroutineScope(Dispatchers.IO).launch {
                    CAlarmProvider.reloadClockPackageInfo()
                }
            } else if (uri.contains("/c_alarm/noti_map")) {
                Logger.i(TAG, "Notification Settings Changed")
                CoroutineScope(Dispatchers.IO).launch {
                    CAlarmProvider.reloadNotificationEnabled()
                }
            }

            Logger.i(TAG, "onDataChanged needToReloadAlarmList=$needToReloadAlarmList")
            // This check sits inside the loop and the flag is never reset. After the first item
            // event, every later event in the same buffer launches its own reloadAlarmList.
            if (needToReloadAlarmList) {
                CoroutineScope(Dispatchers.IO).launch {
                    CAlarmProvider.reloadAlarmList()
                }
            }
        }
    }

    override fun onMessageReceived(messageEvent: MessageEvent?) {
        if (messageEvent == null) {
            Logger.e(TAG, "onMessageReceived messageEvent == null")
            return
        }

        val path = messageEvent.path
        // The payload bytes are decoded with the platform default charset, and both handlers
        // receive this text.
        val message = String(messageEvent.data)
        val nodeId = messageEvent.sourceNodeId
        // Called for every message before path dispatch, including paths that match neither
        // branch.
        mPowerController.acquirePartial(this, TAG, 5000)

        Logger.i(TAG, "onMessageReceived path = $path nodeId = $nodeId message = $message")
        if (path == "/c_alarm/started") {
            handleAlarmStartedAction(message)
        } else if (path == "/c_alarm/stopped") {
            handleAlarmStoppedAction(message)
        }
    }

    fun handleAlarmStartedAction(message: String) {
        // The same message text is parsed twice, once for the alarm item and once for the wearing
        // flag.
        val alarm = AlarmJsonDataModel.AlarmAlertNotification.getAlarmItem(message)

        val isWearing = AlarmJsonDataModel.AlarmAlertNotification.getWearingState(message)
        val intent = Intent(this, CAlarmService::class.java).apply {
            // The alarm reaches CAlarmService as a byte array under these extra keys, so the
            // service has to read the same key strings.
            putExtra("com.samsung.android.watch.alarm.ALARM_DATA", alarm.getAsByteArray())
            putExtra("com.samsung.android.watch.alarm.WEARING_STATE", isWearing)
        }

        // Because it is started as a foreground service, Android requires CAlarmService to call
        // startForeground shortly after it starts.
        startForegroundService(intent)
        Logger.i(TAG, "start CAlarmService")
    }

    fun handleAlarmStoppedAction(message: String) {
        // The message text is not used, so the stop action depends only on the path.
        AlertUtils.sendCStopAlarmAlertIntent(this)
    }

    companion object {
        private const val TAG = "AlarmSyncService"
    }
}
