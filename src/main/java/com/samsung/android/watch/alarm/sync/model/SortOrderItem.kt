package com.samsung.android.watch.alarm.sync.model

import com.google.android.gms.wearable.DataMap

class SortOrderItem {
    companion object {
        /**
         * get sort order from the dataMap.
         * @param[dataMap]: DataMap
         */
        fun getSortOrderType(dataMap: DataMap): Int {
            // A missing "sortOrder" key yields 0.
            return dataMap.getInt("sortOrder")
        }
    }
}
