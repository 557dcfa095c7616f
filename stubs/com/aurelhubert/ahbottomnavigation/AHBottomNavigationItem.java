/*
 * Stand-in for AHBottomNavigation's item (the served library is built on the old support library and
 * lacks the icon size the app sets). Only the members the app calls.
 */
package com.aurelhubert.ahbottomnavigation;

public class AHBottomNavigationItem {

    /** An icon size given by two dimension resources. */
    public static class IconSize {
        final int widthRes;
        final int heightRes;

        public IconSize(int widthRes, int heightRes) {
            this.widthRes = widthRes;
            this.heightRes = heightRes;
        }
    }

    final int titleRes;
    final int drawableRes;
    IconSize iconSize;

    /** A title of 0 means no title; the colour is unused, as the bar is never coloured per tab. */
    public AHBottomNavigationItem(int titleRes, int drawableRes, int colorRes) {
        this.titleRes = titleRes;
        this.drawableRes = drawableRes;
    }

    public AHBottomNavigationItem setIconSize(IconSize iconSize) {
        this.iconSize = iconSize;
        return this;
    }
}
