/*
 * Sets a view's alpha, going through the AnimatorCompat wrapper when its needsProxy flag is set
 * and otherwise calling View.setAlpha directly through a nested helper.
 */
package app.anim;

import android.view.View;

import animation.AnimatorCompat;

/** Helper accessing the {@code View#setAlpha(float)} in a backward compatible fashion. */
public final class ViewAlphaCompat {
    public static void setAlphaCompat(View view, float alpha) {
        if (AnimatorCompat.needsProxy) {
            AnimatorCompat.wrap(view).setAlpha(alpha);
        } else {
            AlphaImpl.setAlpha(view, alpha);
        }
    }

    private static final class AlphaImpl {
        static void setAlpha(View view, float alpha) {
            view.setAlpha(alpha);
        }
    }
}
