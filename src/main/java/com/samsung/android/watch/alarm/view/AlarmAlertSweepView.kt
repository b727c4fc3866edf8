/*
 * Draws two gradient arcs that grow upward from near the bottom of the view along its left and
 * right sides, then fades the whole view out. setupAngle, or init, builds the paints, the bounds
 * and a two-step AnimatorSet. The sweep step feeds each value to setEndAngle, which triggers
 * onDraw, and then the view's alpha runs from 1 to 0. start, stop and isRunning expose that set
 * through Animatable.
 */
package com.samsung.android.watch.alarm.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator

import com.samsung.android.watch.alarm.util.Logger

import java.util.Optional

/**
 * A view that draws two arcs growing up along both sides of the screen and then fades out.
 */
class AlarmAlertSweepView(context: Context, attrs: AttributeSet) : View(context, attrs), Animatable {
    val TAG: String = "AlarmAlertSweepView"

    /**
     * Stroke width in dp; init converts it to pixels, so 50dp at density 2 gives 100px.
     */
    val BODY_STROKE_WIDTH = 50f
    val SWEEP_DURATION = 1000
    /**
     * Start angles and sweep are read by onDraw and by createSweepAngleAnimator, so setupAngle
     * must change them before init builds the animator.
     */
    var END_ANGLE_MAX = 110f
    /**
     * Canvas angles run clockwise from 3 o'clock. The left arc sweeps from 120° by +110° to 230°,
     * at the upper left, and the right arc sweeps from 60° by −110° to 310°, at the upper right.
     */
    var LEFT_START_ANGLE = 120f
    var RIGHT_START_ANGLE = 60f

    private var mPaintColor: Int = context.getColor(android.R.color.holo_blue_dark)
    private lateinit var mBounds: RectF
    /**
     * Holds 36dp until init replaces it with the pixel inset that onSizeChanged applies to the
     * bounds.
     */
    private var mPaddingPx = 36f
    private var mAnimatorSet : AnimatorSet? = null
    private val END_ANGLE = "endAngle"
    private val ALPHA = "alpha"
    private var mEndAngle: Float = 0f
    private lateinit var mLeftPaint: Paint
    private lateinit var mRightPaint: Paint

    fun setPaintColor(color: Int) {
        mPaintColor = color
    }

    /**
     * The shaders are rebuilt each frame from the current size and color, so setPaintColor shows
     * on the next draw. The bounds and both paints are lateinit and set only in init, so init must
     * run before layout or drawing.
     */
    override fun onDraw(canvas: Canvas) {
        val color: Int = mPaintColor
        mLeftPaint.setShader(getSweepGradient(Color.TRANSPARENT, color))
        mRightPaint.setShader(getSweepGradient(color, Color.TRANSPARENT))
        canvas.drawArc(mBounds, LEFT_START_ANGLE, mEndAngle, false, mLeftPaint)
        canvas.drawArc(mBounds, RIGHT_START_ANGLE, -mEndAngle, false, mRightPaint)
    }

    private fun setEndAngle(endAngle: Float) {
        mEndAngle = endAngle
        invalidate()
    }

    protected override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mBounds.set(mPaddingPx, mPaddingPx, w - mPaddingPx, h - mPaddingPx)
    }

    fun convertDpToPixel(resourceValue: Float, context: Context): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, resourceValue, context.resources.displayMetrics)
    }

    /**
     * The sweep gradient starts at 3 o'clock, and rotating it 90° moves that start to the bottom.
     * The left arc (120° to 230°) then spans fractions (120−90)/360≈0.08 to 0.39. The right arc
     * (60° back to 310°) spans about 0.92 to 0.61. Each arc is therefore faintest at its lower
     * end.
     */
    fun getSweepGradient(startColor: Int, endColor: Int): SweepGradient {
        val cx: Float = width / 2f
        val cy: Float = height / 2f
        val colors = intArrayOf(startColor, endColor)
        val matrix = Matrix()
        matrix.setRotate(90f, cx, cy)
        val sweepGradient = SweepGradient(cx, cy, colors, floatArrayOf(0f, 1f))
        sweepGradient.setLocalMatrix(matrix)
        return sweepGradient
    }

    fun createBodyPaint(width: Float): Paint {
        val paint = Paint()
        paint.apply {
            isAntiAlias = true
            strokeWidth = width
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }
        return paint
    }

    fun init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        val bodyStrokeWidthPx = convertDpToPixel(BODY_STROKE_WIDTH, context)
        mPaddingPx = convertDpToPixel(mPaddingPx, context)
        // The sweep animator reads END_ANGLE_MAX here, so any setupAngle override is already in
        // place.
        mAnimatorSet = createAnimatorSet()
        mLeftPaint = createBodyPaint(bodyStrokeWidthPx)
        mRightPaint = createBodyPaint(bodyStrokeWidthPx)
        mBounds = RectF()
    }

    fun createAnimatorSet(): AnimatorSet {
        val animators = AnimatorSet()
        animators.playSequentially(
            createSweepAngleAnimator(this),
            createAlphaAnimator(this))
        return animators
    }

    fun createSweepAngleAnimator(view: AlarmAlertSweepView): Animator {
        return ObjectAnimator.ofFloat(view, END_ANGLE, 0f, END_ANGLE_MAX).apply {
            // Each animated value goes through setEndAngle, which stores it and invalidates the
            // view so onDraw repaints.
            addUpdateListener { setEndAngle(animatedValue as Float) }
            duration = SWEEP_DURATION.toLong()
            interpolator = PathInterpolator(0.4f, 0.2f, 0f, 1f)
        }
    }

    fun createAlphaAnimator(view: AlarmAlertSweepView): Animator {
        return ObjectAnimator.ofFloat(view, ALPHA, 1f, 0f).apply {
            duration = 1000L
            interpolator = LinearInterpolator()
        }
    }

    override fun start() {
        Logger.i(TAG, "start sweep Animation")
        // Does nothing until init has created the set.
        Optional.ofNullable(mAnimatorSet).ifPresent {it.start()}
    }

    override fun stop() {
        Optional.ofNullable(mAnimatorSet).ifPresent {it.cancel()}
    }

    override fun isRunning(): Boolean {
        return mAnimatorSet != null && mAnimatorSet!!.isRunning()
    }

    fun setupAngle(showDialog: Boolean) {
        // The dialog layout starts both arcs 20° nearer the bottom and sweeps 20° further, so the
        // tips still end at 230° and 310°.
        if(showDialog) {
            LEFT_START_ANGLE = 100f
            RIGHT_START_ANGLE = 80f
            END_ANGLE_MAX = 130f
        }
        init()
    }

}
