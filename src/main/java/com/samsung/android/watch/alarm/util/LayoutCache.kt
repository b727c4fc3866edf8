/*
 * Keeps at most one pre-inflated alarm list item binding, built on a SimpleThreadPool worker. init
 * clears the slot and schedules a new inflation. getCachedViewHolder hands the binding out once
 * and empties the slot, so later calls get null until another inflation finishes.
 */
package com.samsung.android.watch.alarm.util

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import com.samsung.android.watch.alarm.databinding.CalarmListItemBinding

object LayoutCache {

    @SuppressLint("StaticFieldLeak")
    @JvmField
    var mCachedCalarmListItemBinding: CalarmListItemBinding? = null

    fun init(context: Context) {
        // close does not cancel a pending inflation, so a binding from an earlier inflate call can
        // still land in the slot afterwards.
        close()
        inflate(context)
    }

    fun inflate(context: Context) {
        SimpleThreadPool.execute(Runnable {
            val inflater =
                LayoutInflater.from(context).cloneInContext(context)
            inflateViewHolderLayout(inflater)
        })
    }

    fun inflateViewHolderLayout(inflater: LayoutInflater) {
        val startTime = System.currentTimeMillis()

        // The binding is inflated with no parent and is not attached, so the caller adds its root
        // to its own container.
        val binding = CalarmListItemBinding.inflate(inflater, null, false)
        // Stored under the same lock as the take-once read and close.
        synchronized(this) { mCachedCalarmListItemBinding = binding }

        val endTime = System.currentTimeMillis()
        Logger.v("LayoutCache", "inflateViewHolderLayout took " + (endTime - startTime))
    }

    @Synchronized
    fun getCachedViewHolder(): CalarmListItemBinding? {
        if (mCachedCalarmListItemBinding == null) {
            Logger.i("LayoutCache", "empty CalarmListItemBinding")
        }

        val binding = mCachedCalarmListItemBinding
        mCachedCalarmListItemBinding = null

        return binding
    }

    @Synchronized
    fun close() {
        mCachedCalarmListItemBinding = null
    }
}
