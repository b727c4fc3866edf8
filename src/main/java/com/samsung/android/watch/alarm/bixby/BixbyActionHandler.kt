package com.samsung.android.watch.alarm.bixby

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.samsung.android.sdk.bixby2.Sbixby
import com.samsung.android.watch.alarm.activity.AlarmMainActivity
import com.samsung.android.watch.alarm.util.Logger
import com.samsung.android.watch.alarm.viewmodel.CAlarmService
import org.json.JSONArray
import org.json.JSONObject

private const val TAG = "BixbyActionHandler"

/**
 * Runs the assistant's alarm actions through [BixbyAlarmDataHandler] and answers
 * `{"result": R, "alarms": [alarm info, ...]}`, where R is what the called function returns.
 * Every parameter is a String; times and dates are millis read in UTC, days are Calendar days
 * (1 = Sunday … 7 = Saturday) and lists are comma-separated.
 * - SetAlarm: "time", "date", "repeatDays", "is12HourFormat" ("true"/"false").
 *   R: 1 saved, 2 same or replaced, 4 more than 24 h ahead, -2 at 20 alarms, -1 failed.
 * - EditAlarm: "alarmId" and the SetAlarm keys; R as SetAlarm (-1 without "alarmId").
 * - FindAlarms: "isAmbiguousAmPm" ("True"/"False"), "date", "fromTime", "toTime", "repeatDays",
 *   "name", "activeState" ("0" any, "1" on, other off). R: array of ids, [-1000] when no alarm
 *   exists, [-2000] when none matches.
 * - EnableAlarms, DisableAlarms: "alarmIds". R: number of alarms switched.
 * - DeleteAlarms: "alarmIds". R: number of alarms deleted.
 * - DismissAlarm, SnoozeAlarm: none. R: 0 nothing rings, 1 watch alarm stopped, 2 phone alarm
 *   stopped, -1 snooze refused after the last snooze (the alarm is dismissed).
 * - ShowUpcomingAlarm: none. R: "NoAlarmExist", "NoUpcomingAlarms" or "success".
 * - OpenAlarms: none; opens the alarm list. R: 1.
 */
class BixbyActionHandler : Sbixby.ActionHandler() {
    private val mDataHandler = BixbyAlarmDataHandler()

    override fun executeAction(context: Context, actionName: String, params: Bundle, callback: Sbixby.ResponseCallback) {
        Logger.i(TAG, "executeAction $actionName")
        // Each answer carries only the alarms of this action.
        mDataHandler.mAlarmDataArray = null
        val days = params.getString("repeatDays")?.let { mDataHandler.getRepeatTypeList(it) }
        val ids = mDataHandler.getAlarmIdsFromString(context, params.getString("alarmIds"))
        val result: Any = when (actionName) {
            "SetAlarm", "EditAlarm" -> {
                val id = if (actionName == "SetAlarm") -1 else params.getString("alarmId")?.toInt()
                if (id == null) -1 else mDataHandler.createOrUpdateAlarm(context, id,
                    params.getString("is12HourFormat") == "true", params.getString("time"),
                    params.getString("date"), days)
            }
            "FindAlarms" -> JSONArray(mDataHandler.findAlarms(context,
                arrayOf(params.getString("isAmbiguousAmPm"), params.getString("date"),
                    params.getString("fromTime"), params.getString("toTime")),
                days, params.getString("name"), params.getString("activeState")))
            "EnableAlarms", "DisableAlarms" ->
                if (ids == null) 0 else mDataHandler.turnOnOffAlarmByAlarmIds(context, actionName == "EnableAlarms", ids)
            // Without ids the delete would have no where clause and remove every alarm.
            "DeleteAlarms" -> if (ids == null) 0 else mDataHandler.deleteAlarmByAlarmIds(context, ids)
            // The flag asks a ringing phone alarm for a dismiss, a ringing watch alarm for a snooze.
            "DismissAlarm", "SnoozeAlarm" -> mDataHandler.snoozeDismissAlarmControl(context,
                (actionName == "DismissAlarm") == (CAlarmService.mAlarmAlertId != -1))
            "ShowUpcomingAlarm" -> mDataHandler.getNextAlarm(context)
            "OpenAlarms" -> {
                context.startActivity(Intent(context, AlarmMainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                1
            }
            else -> -1
        }
        callback.onComplete(JSONObject().put("result", result)
            .put("alarms", mDataHandler.alarmInfoJSON ?: JSONArray()).toString())
    }
}
