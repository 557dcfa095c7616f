/*
 * Computes once, at class load, a tier: 2 on Lollipop or later, 1 below.
 */
package compat;

import android.os.Build;

public class ApiLevel {
    public static final int sdkTier;

    static {
        int tier;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tier = 2;
        } else {
            tier = 1;
        }
        sdkTier = tier;
    }
}
