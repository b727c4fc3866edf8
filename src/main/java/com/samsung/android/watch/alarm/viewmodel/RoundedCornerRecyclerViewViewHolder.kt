package com.samsung.android.watch.alarm.viewmodel

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class RoundedCornerRecyclerViewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Bit flags; bit 4 suppresses the divider, and other bits don't affect it here.
     */
    var roundMode = 0

    /**
     * When needing to draw divider, this method will return |true|,
     * that is when round mode flag 4 is not set.
     */
    fun needToDrawDivider(): Boolean {
        return (roundMode and 4) == 0
    }

}
