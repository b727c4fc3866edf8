package com.samsung.android.watch.alarm.util

import android.util.Log

object Logger {
    fun i(tag: String, msg: String) = Log.i(tag, msg)

    fun e(tag: String, msg: String) = Log.e(tag, msg)

    fun v(tag: String, msg: String) = Log.v(tag, msg)
}
