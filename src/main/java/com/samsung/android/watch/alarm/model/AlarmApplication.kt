/*
 * Hands the application to CAlarmProvider and loads its data synchronously, then, on an IO
 * coroutine, configures analytics, creates notification channels and, only when Bixby is
 * supported, registers Bixby deep links.
 */
package com.samsung.android.watch.alarm.model

import android.app.Application

import com.samsung.android.watch.alarm.bixby.BixbyDeeplink
import com.samsung.android.watch.alarm.feature.Feature
import com.samsung.android.watch.alarm.util.NotificationChannelUtils
import com.samsung.context.sdk.samsunganalytics.Configuration
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AlarmApplication: Application() {
    override fun onCreate() {
        super.onCreate()
        // Set before initAllData so the reference is in place when it runs.
        CAlarmProvider.mApplication = this
        CAlarmProvider.initAllData()
        // The job is neither stored nor awaited, so onCreate returns before the channels exist.
        CoroutineScope(Dispatchers.IO).launch {
            SamsungAnalytics.setConfiguration(this@AlarmApplication, Configuration().apply {
                setTrackingId("YOUR_TRACKING_ID")
                setVersion("3.0")
                enableAutoDeviceId()
            })
            NotificationChannelUtils.createAllChannels(applicationContext)
            if (Feature.isBixbySupported()) {
                val bixbyDeeplink = BixbyDeeplink()
                bixbyDeeplink.registerInstanceToCapsule(applicationContext)
                bixbyDeeplink.registerActionHandler()
            }
        }
    }
}
