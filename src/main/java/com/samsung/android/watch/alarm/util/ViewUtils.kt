/*
 * Builds float property animators for views. getAnimatorFloatForSelectMode fixes the duration at
 * 450 ms and uses the OneEaseOut curve, then delegates to getAnimatorFloat, which configures an
 * ObjectAnimator without starting it.
 */
package com.samsung.android.watch.alarm.util

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.util.Property
import android.view.View
import android.view.animation.PathInterpolator

class ViewUtils {
    companion object {
        fun getAnimatorFloatForSelectMode(view: View, property: Property<View, Float>, from: Float, to: Float): Animator {
            return getAnimatorFloat(view, property, from, to, 450, OneEaseOut())
        }

        fun getAnimatorFloat(view: View, property: Property<View, Float>, from: Float, to: Float, duration: Long, interpolator: TimeInterpolator): Animator {
            // The caller must start the returned animator.
            return ObjectAnimator.ofFloat(view, property, from, to).apply {
                this.duration = duration
                this.interpolator = interpolator
            }
        }
    }

    /**
     * Cubic curve with control points (0.22, 0.25) and (0, 1), which starts quickly and settles
     * slowly toward the end.
     */
    class OneEaseOut : PathInterpolator(0.22f, 0.25f, 0.0f, 1.0f) {
    }
}
