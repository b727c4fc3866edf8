package com.samsung.android.watch.alarm.activity

import android.app.Activity
import android.os.Bundle
import com.samsung.android.watch.alarm.databinding.ActivityCalarmSoundBinding

/**
 * Tells how a phone alarm sounds on the watch: it follows the watch's sound mode.
 */
class CAlarmSoundActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivityCalarmSoundBinding.inflate(layoutInflater).root)
    }
}
