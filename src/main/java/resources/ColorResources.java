/*
 * Resolves a colour resource, whether a plain colour or a selector, into a ColorStateList through
 * AppCompatResources instead of the platform call.
 */
package resources;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Colour resources that are selectors (res/color/*.xml) as well as plain colours.
 */
public class ColorResources {
    public static ColorStateList getColorStateList(Context context, int colorRes) {
        return AppCompatResources.getColorStateList(context, colorRes);
    }
}
