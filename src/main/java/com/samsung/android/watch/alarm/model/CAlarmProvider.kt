/*
 * Acts as the single entry point through which the app reads and refreshes alarm state held in the
 * CNetworkStatus, CNotificationSetting, CClockPackageInfo, CAlarmSortOrder and CAlarmList
 * singletons. initAllData fills those holders on a background IO coroutine. It reads them from the
 * preference cache, or on first run fetches them from the Wearable data layer and then caches
 * them. Most reload methods re-fetch one holder, save it and announce the change through a local
 * broadcast plus a complication update. Readers combine the holders, so alarm lists come back
 * sorted only while a peer is nearby and notifications are on, or in retail mode.
 */
package com.samsung.android.watch.alarm.model

import android.app.Application
import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.samsung.android.watch.alarm.complications.AlarmComplicationUtils
import com.samsung.android.watch.alarm.util.Logger
import com.samsung.android.watch.alarm.util.StateUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/* ktlint-disable no-unused-import */
class CAlarmProvider {
    companion object {
        /**
         * Must be assigned before any method that casts it to Context runs, because casting null
         * to Context throws.
         */
        var mApplication : Application? = null

        /**
         * When true, isConnectedAndNotificationEnabled and isClockPackageInstalled report true
         * whatever the stored status says, and initAllData re-reads it from StateUtils after each
         * load.
         */
        var mIsRetailMode: Boolean = false
            set(value) {
                field = value
                Logger.i("CAlarmProvider", "mIsRetailMode = $mIsRetailMode")
            }

        /**
         * Initializes all alarm data, from the cache if it was already initialized,
         * otherwise from the data layer.
         */
        fun initAllData() {
            Logger.i("CAlarmProvider", "initAllData")

            val context = mApplication as Context
            // The coroutine runs on a new IO scope that nothing cancels, so initAllData returns at
            // once and callers learn of the result only through the broadcasts it sends.
            CoroutineScope(Dispatchers.IO).launch {
                // The flag is set only after every first-run load and save has finished, so a run
                // interrupted before that point takes the data-layer path again next time.
                if (AlarmPreferenceManager.isInitialized(context)) {
                    Logger.i("CAlarmProvider", "initAllData load from cache")

                    CNetworkStatus.loadFromCache(context)
                    CNotificationSetting.loadFromCache(context)
                    CClockPackageInfo.loadFromCache(context)
                    CAlarmSortOrder.loadFromCache(context)
                    CAlarmList.loadFromCache(context)

                    Logger.i("CAlarmProvider", "initAllData loaded from cache")
                } else {
                    Logger.i("CAlarmProvider", "initAllData load from datalayer")

                    // A child coroutine, so the saves below and sendDataChanged do not wait for
                    // the capability lookup. Listeners are told again once the network status is
                    // loaded.
                    launch {
                        CNetworkStatus.loadFromDataLayer(context)
                        CNetworkStatus.saveToCache(context)
                        sendNetworkStatusChanged()
                    }
                    // On first run, each value is fetched from the data layer and then cached. The
                    // alarm list loads in the background, and caches and broadcasts when it ends.
                    CNotificationSetting.loadFromDataLayer(context)
                    CNotificationSetting.saveToCache(context)

                    CClockPackageInfo.loadFromDataLayer(context)
                    CClockPackageInfo.saveToCache(context)
                    CAlarmSortOrder.loadFromDataLayer(context)
                    CAlarmSortOrder.saveToCache(context)
                    CAlarmList.loadFromDataLayer(context)
                    CAlarmList.saveToCache(context)
                    AlarmPreferenceManager.setIsInitialized(context)

                    Logger.i("CAlarmProvider", "initAllData saved to cache")
                }
                // This is read after either path, so the value is current before sendDataChanged
                // prompts listeners to query again.
                mIsRetailMode = StateUtils.isRetailMode(context)

                sendDataChanged()
            }
        }

        fun getNetworkStatus() : Boolean {
            return CNetworkStatus.getData()
        }

        fun setNetworkStatus(newVal: Boolean) {
            val context = mApplication as Context
            CNetworkStatus.setData(newVal)
            CNetworkStatus.saveToCache(context)
            sendNetworkStatusChanged()
        }

        /**
         * Unlike setNetworkStatus, this sends no broadcast, and the capability lookup blocks the
         * calling thread until it completes.
         */
        fun reloadNetworkStatus() {
            val context = mApplication as Context
            CNetworkStatus.loadFromDataLayer(context)
            CNetworkStatus.saveToCache(context)
        }

        fun reloadNotificationEnabled() {
            val context = mApplication as Context
            CNotificationSetting.loadFromDataLayer(context)
            CNotificationSetting.saveToCache(context)
            sendNetworkStatusChanged()
        }

        fun reloadClockPackageInfo() {
            val context = mApplication as Context
            CClockPackageInfo.loadFromDataLayer(context)
            CClockPackageInfo.saveToCache(context)
            sendDataChanged()
        }

        fun reloadSortOrder() {
            val context = mApplication as Context
            CAlarmSortOrder.loadFromDataLayer(context)
            CAlarmSortOrder.saveToCache(context)
            sendDataChanged()
        }

        fun reloadAlarmList() {
            val context = mApplication as Context
            CAlarmList.loadFromDataLayer(context)
        }

        fun alarmListUpdated() {
            val context = mApplication as Context
            CAlarmList.saveToCache(context)
            sendDataChanged()
        }

        /**
         * Returns a new empty list, not the cached one, when isConnectedAndNotificationEnabled is
         * false; otherwise it sorts CAlarmList.alarmList by the current sort-order value.
         */
        fun getAlarmList() : ArrayList<CAlarmItemModel> {
            if (isConnectedAndNotificationEnabled()) {
                return CAlarmDataHandler.sortAlarmList(CAlarmSortOrder.getData(), CAlarmList.alarmList)
            } else {
                return ArrayList<CAlarmItemModel>()
            }
        }

        fun getAlarmListSortedByTime() : ArrayList<CAlarmItemModel> {
            if (isConnectedAndNotificationEnabled()) {
                return CAlarmDataHandler.sortAlarmListByTime(CAlarmList.alarmList)
            } else {
                return ArrayList<CAlarmItemModel>()
            }
        }

        fun getBedtimeAlarm() : CAlarmItemModel? {
            return CAlarmList.bedtimeAlarm
        }

        /**
         * LocalBroadcastManager delivers only to receivers registered in this process, so
         * complications are updated separately afterwards.
         */
        fun sendDataChanged() {
            val context = mApplication as Context
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.samsung.android.watch.alarm.CALARM_DATA_CHANGED"))
            AlarmComplicationUtils.sendUpdateToComplicationsIfRequired(context)
        }

        fun sendNetworkStatusChanged() {
            val context = mApplication as Context
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.samsung.android.watch.alarm.NETWORK_STATUS_CHANGED"))
            AlarmComplicationUtils.sendUpdateToComplicationsIfRequired(context)
        }

        /**
         * True only when the sorted list is non-empty and its first entry is a wake-up alarm, so
         * it is always false while getAlarmList returns an empty list.
         */
        fun isWakeUpAlarmAdded() : Boolean {
            val alarmList = getAlarmList()
            return (!alarmList.isEmpty() && alarmList[0].isWakeUpAlarm)
        }

        /**
         * Retail mode overrides both checks. For example, network true, notifications false and
         * retail false gives false, while any combination with retail true gives true.
         */
        fun isConnectedAndNotificationEnabled(): Boolean {
            return (CNetworkStatus.getData() && CNotificationSetting.data) || mIsRetailMode
        }

        fun isWakeUpEditSupported(): Boolean {
            // Compares the cached version code against a fixed minimum; before any load, it uses
            // whatever the default ClockPackageInfo holds.
            return CClockPackageInfo.getData().versionCode >= 1200709000
        }

        fun isClockPackageInstalled(): Boolean {
            return (CClockPackageInfo.getData().isInstalled || mIsRetailMode)
        }

        fun needToShowProgressBar(): Boolean { return false }
    }
}
