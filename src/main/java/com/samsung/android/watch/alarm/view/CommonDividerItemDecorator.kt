/*
 * Draws horizontal dividers and rounded corners over RecyclerView rows. The divider drawable, side
 * spacing and rounded-corner helper are loaded once from the context and reused for every child on
 * every draw. Only children whose holder is a RoundedCornerRecyclerViewViewHolder are decorated,
 * and all other rows are skipped.
 */
package com.samsung.android.watch.alarm.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.appcompat.util.SeslwRoundedCorner
import androidx.recyclerview.widget.RecyclerView
import com.samsung.android.watch.alarm.R
import com.samsung.android.watch.alarm.util.RoundedCornerRecyclerViewUtils
import com.samsung.android.watch.alarm.viewmodel.RoundedCornerRecyclerViewViewHolder

class CommonDividerItemDecorator(context: Context) : RecyclerView.ItemDecoration() {
    private val itemRoundedCorner: SeslwRoundedCorner = SeslwRoundedCorner(context)
    private val divider: Drawable = context.resources.getDrawable(R.drawable.common_list_divider_horizontal)
    private val horizontalSpacing = context.resources.getDimensionPixelOffset(R.dimen.common_horizontal_divider_margin_hor)

    override fun seslwOnDispatchDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The superclass draws first, so this decoration is painted on top of it.
        super.seslwOnDispatchDraw(c, parent, state)
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val currentViewHolder = parent.getChildViewHolder(child)
            if (currentViewHolder is RoundedCornerRecyclerViewViewHolder) {
                // The divider depends on the holder's answer, but rounded corners are drawn for
                // every matching holder.
                if (currentViewHolder.needToDrawDivider()) {
                    // For example, a parent width of 360 with a spacing of 20 gives a divider
                    // running from 20 to 340.
                    val left: Int = horizontalSpacing
                    val right = parent.width - horizontalSpacing
                    // child.y includes translation, so the divider follows moving rows and sits
                    // directly under the row's bottom edge.
                    val top = child.y.toInt() + child.height
                    val bottom = top + divider.intrinsicHeight
                    divider.setBounds(left, top, right, bottom)
                    divider.draw(c)
                }
                // Corners are drawn after the divider, so they paint over its ends.
                RoundedCornerRecyclerViewUtils.drawRoundedCorners(currentViewHolder, itemRoundedCorner, child, c)
            }
        }
    }
}
