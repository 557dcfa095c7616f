/*
 * Converts dp to pixels by the screen density; for example, 8 dp at density 2 gives 16 px.
 */
package util;

import android.content.Context;

public class DisplayUtils {
    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
