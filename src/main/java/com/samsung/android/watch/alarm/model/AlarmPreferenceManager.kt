/*
 * Persists the alarm app's small settings and cached strings in one private SharedPreferences file
 * named "calarmData", through static save/get pairs that share a key per value. Writers use
 * apply(), which updates the in-memory map at once and writes to disk in the background, so a
 * getter called right after a save already sees the new value. Readers never fail on a missing
 * key: booleans default to false, the sort order to 1 and the strings to an empty string.
 */
package com.samsung.android.watch.alarm.model

import android.content.Context

class AlarmPreferenceManager {
    companion object {
        /**
         * Only ever stores true and nothing here clears the flag, so once set, isInitialized keeps
         * returning true for as long as the stored data exists.
         */
        fun setIsInitialized(context: Context) {
            val sp = context.getSharedPreferences("calarmData", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putBoolean("isInitialized", true)
            editor.apply()
        }

        fun isInitialized(context: Context): Boolean {
            val sp = context.getSharedPreferences("calarmData", Context.MODE_PRIVATE)
            return sp.getBoolean("isInitialized", false)
        }

        fun saveNetworkStatus(context: Context, netStatus: Boolean) {
            val sp = context.getSharedPreferences("calarmData", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putBoolean("netStatus", netStatus)
            editor.apply()
        }

        fun getNetworkStatus(context: Context): Boolean {
            val sp = context.getSharedPreferences("calarmData", Context.MODE_PRIVATE)
            return sp.getBoolean("netStatus", false)
        }

        fun saveGWNotiSettings(context: Context, gwNoti: Boolean) {
            val sp = context.getSharedPreferences("calarmData", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putBoolean("gwNotiSet", gwNoti)
            editor.apply()
        }

        fun getGWNotiSettings(context: Context): Boolean {
            val sp = context.getSharedPreferences("calarmData", Context.MODE_PRIVATE)
            return sp.getBoolean("gwNotiSet", false)
        }

        fun saveSortOrder(context: Context, sort: Int) {
            val sp = context.getSharedPreferences("calarmData", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putInt("sortOrder", sort)
            editor.apply()
        }

        /**
         * The default of 1 falls into the non-2 branch of CAlarmDataHandler.sortAlarmList, so with
         * nothing saved the list is ordered by time.
         */
        fun getSortOrder(context: Context): Int {
            val sp = context.getSharedPreferences("calarmData", Context.MODE_PRIVATE)
            return sp.getInt("sortOrder", 1)
        }

        fun saveAlarmList(context: Context, list: String) {
            val sp = context.getSharedPreferences("calarmData", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putString("alarmList", list)
            editor.apply()
        }

        /**
         * Declared nullable because getString is, but with the non-null "" default an absent key
         * yields an empty string rather than null.
         */
        fun getAlarmList(context: Context): String? {
            val sp = context.getSharedPreferences("calarmData", Context.MODE_PRIVATE)
            return sp.getString("alarmList", "")
        }

        fun saveClockPackageInfo(context: Context, info: String) {
            val sp = context.getSharedPreferences("calarmData", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putString("clockPackageInfo", info)
            editor.apply()
        }

        fun getClockPackageInfo(context: Context): String? {
            val sp = context.getSharedPreferences("calarmData", Context.MODE_PRIVATE)
            return sp.getString("clockPackageInfo", "")
        }
    }
}
