package com.samsung.android.watch.alarm.util

import android.bluetooth.BluetoothManager
import android.content.Context

object BTUtils {
    /**
     * This watch's Bluetooth address, or "" when the device has no adapter.
     */
    fun getBTMacAddress(context: Context): String {
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
        return manager?.adapter?.address ?: ""
    }
}
