package com.samsung.android.watch.alarm.util

import java.util.concurrent.Executors

object SimpleThreadPool {
    private val mExecutor = Executors.newCachedThreadPool()

    fun execute(runnable: Runnable) = mExecutor.execute(runnable)
}
