package com.samsung.android.watch.alarm.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An ImageView whose image gets a transparent hole of a given radius in its middle.
 */
class AlertClearCircleImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    private var mClearRadius = 0.0f
    private val mClearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    /**
     * Sets the hole's radius in pixels; 0 removes it. The view redraws when a hole is to show or
     * when shown is true (the caller's handle was showing); otherwise the radius takes effect at
     * the next draw.
     */
    fun clearInnerCircle(radius: Float, shown: Boolean) {
        mClearRadius = radius
        if (shown || radius > 0.0f) {
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (mClearRadius <= 0.0f) {
            super.onDraw(canvas)
            return
        }
        val layer = canvas.saveLayer(0.0f, 0.0f, width.toFloat(), height.toFloat(), null)
        super.onDraw(canvas)
        canvas.drawCircle(width / 2.0f, height / 2.0f, mClearRadius, mClearPaint)
        canvas.restoreToCount(layer)
    }
}
