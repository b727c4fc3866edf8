package com.samsung.android.watch.alarm.util

import android.util.Log

object Logger {
    @JvmStatic
    fun i(tag: String, msg: String) = Log.i(tag, msg)

    @JvmStatic
    fun e(tag: String, msg: String) = Log.e(tag, msg)

    @JvmStatic
    fun v(tag: String, msg: String) = Log.v(tag, msg)
}
