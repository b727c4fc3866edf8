/*
 * Keeps a live list of alarms for the main screen and reloads it whenever the alarm provider's
 * data changes. On construction the inner observer registers for the provider's URI and the first
 * load starts. Each change notification starts another load. Each load reads on the IO dispatcher
 * and publishes the list on the main dispatcher, so observers of getWatchAlarm receive every fresh
 * list. onCleared unregisters the observer so the resolver stops calling back into a dead
 * ViewModel.
 */
package com.samsung.android.watch.alarm.viewmodel

import android.content.Context
import android.database.ContentObserver
import android.os.Handler

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.samsung.android.watch.alarm.model.AlarmDataHandler
import com.samsung.android.watch.alarm.model.AlarmItem
import com.samsung.android.watch.alarm.provider.AlarmProvider
import com.samsung.android.watch.alarm.util.Trace

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivityViewModel(val mContext: Context) : ViewModel() {

    private var mAlarmWlist = MutableLiveData<ArrayList<AlarmItem>>()

    /**
     * A no-argument Handler binds to the looper of the constructing thread, so onChange callbacks
     * run there and the ViewModel must be created on a looper thread.
     */
    private var mAlarmContentObserver: AlarmContentObserver = AlarmContentObserver(Handler())

    init {
        // Registering before the first load means a change made while that load runs still
        // triggers a reload.
        mAlarmContentObserver.observe()
        loadAlarms()
    }


    fun getWatchAlarm(): MutableLiveData<ArrayList<AlarmItem>> {
        return mAlarmWlist
    }

    override fun onCleared() {
        super.onCleared()
        mAlarmContentObserver.removeObserve()
    }

    fun loadAlarms() {
        viewModelScope.launch {
            var alarms: ArrayList<AlarmItem>? = null
            // Read alarms off the main thread, then publish them on the main thread
            withContext(Dispatchers.IO) {
                Trace.beginSection("loadAlarms")
                alarms = AlarmDataHandler.getAllAlarms(mContext)
                Trace.endSection()
                // LiveData.value may only be set on the main thread, hence the switch back before
                // publishing.
                withContext(Dispatchers.Main) {
                    mAlarmWlist.value = alarms
                }
            }
        }
    }

    inner class AlarmContentObserver(handler: Handler) : ContentObserver(handler) {
        fun observe() {
            mContext.contentResolver.registerContentObserver(
                AlarmProvider.CONTENT_URI,
                true,
                this
            )
        }

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // Reloads the whole list on any change, whether or not this app made it.
            loadAlarms()
        }

        fun removeObserve() {
            val contentResolver = mContext.contentResolver
            if (contentResolver != null) {
                contentResolver.unregisterContentObserver(this)
            }
        }
    }
}
