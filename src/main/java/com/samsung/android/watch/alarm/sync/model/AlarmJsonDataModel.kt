/*
 * Reads fields out of JSON message payloads. The alarm item is stored as a string under
 * "alarmItem" and is decoded by CAlarmItemModel.fromJson. The wearing state is a boolean under
 * "wearingState". A missing key or malformed JSON makes org.json throw JSONException.
 */
package com.samsung.android.watch.alarm.sync.model

import com.samsung.android.watch.alarm.model.CAlarmItemModel
import com.samsung.android.watch.alarm.util.Logger
import org.json.JSONObject

class AlarmJsonDataModel {

    class AlarmAlertNotification {

        companion object {

            /**
             * get AlarmItem from the JSON string.
             * @param[data] :String
             * @return CAlarmItemModel
             */
            fun getAlarmItem(data: String): CAlarmItemModel {
                val alarmItemString = JSONObject(data).getString("alarmItem")
                // fromJson runs once for this log line and again for the return value, so the item
                // is parsed twice.
                Logger.i("AlarmJsonDataModel", "fromJsonGetAlarmItem : " + CAlarmItemModel.fromJson(alarmItemString))
                return CAlarmItemModel.fromJson(alarmItemString)
            }

            /**
             * get WearingState from the JSON string.
             * @param[data] :String
             * @return isWearing:Boolean
             */
            fun getWearingState(data: String): Boolean {
                val isWearing = JSONObject(data).getBoolean("wearingState")
                Logger.i("AlarmJsonDataModel", "getWearingState=$isWearing")
                return isWearing
            }

        }
    }
}
