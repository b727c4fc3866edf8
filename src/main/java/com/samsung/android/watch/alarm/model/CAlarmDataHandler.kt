/*
 * Orders alarm lists, picks the earliest active alarm, and forwards update and delete requests to
 * DataLayerUtil, whose success callbacks here only log.
 */
package com.samsung.android.watch.alarm.model

import android.content.Context
import com.google.android.gms.tasks.OnSuccessListener
import com.samsung.android.watch.alarm.sync.DataLayerUtil
import com.samsung.android.watch.alarm.util.Logger

private const val TAG = "CAlarmDataHandler"

class CAlarmDataHandler {
    companion object {
        fun sortAlarmList(sortOrder: Int, alarmList: ArrayList<CAlarmItemModel>): ArrayList<CAlarmItemModel> {
            // compareBy sorts false before true, so wake-up alarms come first. Sort order 2 then
            // orders by mSortOrder and the alarm id, and any other value orders by mAlarmTime then
            // mAlertTime.
            return if (sortOrder == 2) {
                val sortedList = alarmList.sortedWith(compareBy({ !it.isWakeUpAlarm }, { it.mSortOrder }, { it.mAlarmId }))
                ArrayList(sortedList)
            } else {
                val sortedList = alarmList.sortedWith(compareBy({ !it.isWakeUpAlarm }, { it.mAlarmTime }, { it.mAlertTime }))
                ArrayList(sortedList)
            }
        }

        fun sortAlarmListByTime(alarmList: ArrayList<CAlarmItemModel>): ArrayList<CAlarmItemModel> {
            // Equal alert times put items with a lower mActivate first, so 0 comes before 1.
            val sortedList = alarmList.sortedWith(compareBy({ it.mAlertTime }, { it.mActivate }))
            return ArrayList(sortedList)
        }

        fun checkPhoneAlarm(phoneAlarm: AlarmItemBase?): AlarmItemBase? {
            var nextPhoneAlarm: AlarmItemBase? = phoneAlarm
            // Walks CAlarmProvider's alarms in alert-time order and stops at the first active one
            // that alerts before the current candidate, or at any active one when there is no
            // candidate. If no such item exists, the passed alarm is returned unchanged.
            for (phoneCAlarmItem in CAlarmProvider.getAlarmListSortedByTime()) {
                val isEarlierActive = if (nextPhoneAlarm == null) {
                    phoneCAlarmItem.mActivate != 0
                } else {
                    (phoneCAlarmItem.mActivate != 0
                            && phoneCAlarmItem.mAlertTime < nextPhoneAlarm.mAlertTime)
                }
                if (isEarlierActive) {
                    nextPhoneAlarm = phoneCAlarmItem
                    break
                }
            }
            return nextPhoneAlarm
        }

        fun updateAlarm(context: Context, alarmItem: CAlarmItemModel) {
            DataLayerUtil.sendMessageAllUpdateAlarm(context, alarmItem, OnSuccessListener<Int> {
                Logger.i(TAG, "sendMessageAllUpdateAlarm success")
            })
        }

        fun deleteAlarms(context: Context, alarmIdList: ArrayList<Int>) {
            // Sends one message per id, so an empty list sends nothing and a repeated id is sent
            // again.
            alarmIdList.forEach {
                DataLayerUtil.sendMessageAllDeleteAlarm(context, it, OnSuccessListener<Int> {
                    Logger.i(TAG, "sendMessageAllDeleteAlarm success")
                })
            }
        }
    }
}
