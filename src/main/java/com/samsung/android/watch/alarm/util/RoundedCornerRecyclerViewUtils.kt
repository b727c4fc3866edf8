/*
 * Marks each list item with corner flags from its place between first and last, then draws those
 * corners. setRoundedCornerBackground stores the flags on the view holder, and drawRoundedCorners
 * reads them back at draw time.
 */
package com.samsung.android.watch.alarm.util

import android.graphics.Canvas
import android.view.View
import androidx.appcompat.util.SeslwRoundedCorner
import com.samsung.android.watch.alarm.viewmodel.RoundedCornerRecyclerViewViewHolder

object RoundedCornerRecyclerViewUtils {

    fun setRoundedCornerBackground(
        first: Int,
        last: Int,
        position: Int,
        viewHolder: RoundedCornerRecyclerViewViewHolder
    ) {
        // corner flags: 1 top left, 2 top right, 4 bottom left, 8 bottom right
        var round_mode = 0
        // With first 0 and last 4, position 0 gets 3, position 4 gets 12, and positions 1 to 3 get
        // 0. A single item, where first equals last, gets 15.
        if (position == first) {
            round_mode = round_mode or 1
            round_mode = round_mode or 2
        }
        if (position == last) {
            round_mode = round_mode or 4
            round_mode = round_mode or 8
        }
        viewHolder.roundMode = round_mode
    }

    fun drawRoundedCorners(
        viewHolder:RoundedCornerRecyclerViewViewHolder,
        itemRoundedCorner : SeslwRoundedCorner, view:View, canvas: Canvas
    ) {
        val cornerMode = viewHolder.roundMode
        // only none, both top, both bottom or all corners are drawn as rounded
        if (cornerMode == 0
            || cornerMode == 3
            || cornerMode == 12
            || cornerMode == 15
        ) {
            itemRoundedCorner.setRoundedCorners(cornerMode)
        } else {
            // setRoundedCornerBackground yields only the four accepted values, so this branch runs
            // only if roundMode was set some other way.
            itemRoundedCorner.setRoundedCorners(0)
        }
        itemRoundedCorner.drawRoundedCorner(view, canvas)
    }
}
