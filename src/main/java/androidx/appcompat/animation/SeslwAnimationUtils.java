/*
 * Three cubic-Bezier easing curves, each one shared PathInterpolator instance, so animations can
 * reuse one object rather than building their own. SINE_OUT_60 times the dot indicator's fade-in
 * and fade-out.
 */
package androidx.appcompat.animation;

import android.annotation.SuppressLint;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public class SeslwAnimationUtils {
    @SuppressLint({"NewApi"})
    public static final Interpolator SINE_IN_OUT_70 = new PathInterpolator(0.33f, 0.0f, 0.3f, 1.0f);

    @SuppressLint({"NewApi"})
    public static final Interpolator SINE_IN_OUT_90 = new PathInterpolator(0.33f, 0.0f, 0.1f, 1.0f);

    @SuppressLint({"NewApi"})
    public static final Interpolator SINE_OUT_60 = new PathInterpolator(0.17f, 0.17f, 0.4f, 1.0f);

}
