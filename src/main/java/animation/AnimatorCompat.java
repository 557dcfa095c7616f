/*
 * needsProxy is fixed once, at class load, from the running API level, and wrap returns its
 * argument unchanged.
 */
package animation;

import android.os.Build;
import android.view.View;

/** Before API 11 a view had no alpha of its own and needed a proxy; since then the view is its own. */
public final class AnimatorCompat {
    public static final boolean needsProxy = Build.VERSION.SDK_INT < 11;

    private AnimatorCompat() {
    }

    public static View wrap(View view) {
        return view;
    }
}
