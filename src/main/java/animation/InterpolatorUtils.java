/*
 * Shared interpolator instances and linear interpolation helpers for animations; all members are
 * static, and only the interpolator constants hold state.
 */
package animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class InterpolatorUtils {
    public static final TimeInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    public static final TimeInterpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();
    public static final TimeInterpolator FAST_OUT_LINEAR_IN_INTERPOLATOR = new FastOutLinearInInterpolator();
    public static final TimeInterpolator LINEAR_OUT_SLOW_IN_INTERPOLATOR = new LinearOutSlowInInterpolator();
    public static final TimeInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    /**
     * No clamping: a t outside 0..1 extrapolates, so lerp(0, 10, 1.5) gives 15.
     */
    public static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }

    // Maps t from [minTInput, maxTInput] onto [min, max], clamping outside that range
    public static float lerpClamped(float min, float max, float minTInput, float maxTInput, float t) {
        // Both ends are tested before the division, so equal minTInput and maxTInput never divide
        // by zero. For example, lerpClamped(0, 100, 10, 20, 15) gives lerp(0, 100, 0.5) = 50.
        if (t <= minTInput) {
            return min;
        } else {
            return t >= maxTInput ? max : lerp(min, max, (t - minTInput) / (maxTInput - minTInput));
        }
    }

    /**
     * The offset is rounded before it is added: lerpInt(0, 10, 0.25) gives 0 + round(2.5) = 3.
     */
    public static int lerpInt(int min, int max, float t) {
        return min + Math.round(t * (max - min));
    }

}
