/*
 * Stand-in for AHBottomNavigation (the served library is built on the old support library and lacks
 * the drawable badge the app shows). A row of tabs, each an icon with an optional title and a badge;
 * only the members the app calls.
 */
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends LinearLayout {

    public enum TitleState { ALWAYS_SHOW, ALWAYS_HIDE }

    public interface OnTabSelectedListener {
        /** @return whether the selection is accepted */
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<TextView> tabs = new ArrayList<>();
    private final List<TextView> badges = new ArrayList<>();
    private OnTabSelectedListener listener;
    private TitleState titleState = TitleState.ALWAYS_SHOW;
    private int accentColor = Color.BLUE;
    private int inactiveColor = Color.GRAY;
    private boolean forceTint;
    private boolean selectedBackgroundVisible;
    private int currentItem = 0;

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(AHBottomNavigationItem item) {
        // Any number of tabs is taken here, unlike the library, which logs a warning once a bar is
        // given more than five items.
        final int position = items.size();
        items.add(item);

        FrameLayout cell = new FrameLayout(getContext());
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(v -> setCurrentItem(position));
        cell.addView(tab, new FrameLayout.LayoutParams(-1, -1));
        TextView badge = new TextView(getContext());
        badge.setVisibility(GONE);
        cell.addView(badge, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        addView(cell, new LayoutParams(0, -1, 1));

        tabs.add(tab);
        badges.add(badge);
        refresh();
    }

    public void setDefaultBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /** Tints the icons with the accent and inactive colours. */
    public void setForceTint(boolean forceTint) {
        this.forceTint = forceTint;
        refresh();
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        refresh();
    }

    public void setSelectedBackgroundVisible(boolean visible) {
        this.selectedBackgroundVisible = visible;
        refresh();
    }

    public void setAccentColor(int color) {
        this.accentColor = color;
        refresh();
    }

    public void setInactiveColor(int color) {
        this.inactiveColor = color;
        refresh();
    }

    /** Tabs here always take the default background colour, never the item's own. */
    public void setColored(boolean colored) {
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Selects the tab and tells the listener, also when it is already selected. */
    public void setCurrentItem(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        boolean wasSelected = position == currentItem;
        if (listener != null && !listener.onTabSelected(position, wasSelected)) {
            return;
        }
        currentItem = position;
        refresh();
    }

    /** A text badge on a tab; null or empty removes it. */
    public void setNotification(String text, int position) {
        if (position < 0 || position >= badges.size()) {
            return;
        }
        TextView badge = badges.get(position);
        badge.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        badge.setText(text);
        badge.setTextColor(Color.WHITE);
        badge.setBackgroundColor(accentColor);
        badge.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    /** A drawable badge on a tab. */
    public void setNotificationIcon(int drawableRes, int position) {
        if (position < 0 || position >= badges.size()) {
            return;
        }
        TextView badge = badges.get(position);
        badge.setText(null);
        badge.setBackground(null);
        badge.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        badge.setVisibility(VISIBLE);
    }

    private void refresh() {
        for (int i = 0; i < items.size(); i++) {
            AHBottomNavigationItem item = items.get(i);
            TextView tab = tabs.get(i);
            int color = i == currentItem ? accentColor : inactiveColor;
            String title = item.titleRes == 0 ? "" : getContext().getString(item.titleRes);
            tab.setText(titleState == TitleState.ALWAYS_HIDE ? "" : title);
            tab.setContentDescription(title);
            tab.setTextColor(color);
            tab.setSelected(i == currentItem);
            tab.setBackgroundColor(selectedBackgroundVisible && i == currentItem
                    ? (inactiveColor & 0x00FFFFFF) | 0x40000000 : Color.TRANSPARENT);

            Drawable icon = ContextCompat.getDrawable(getContext(), item.drawableRes);
            if (icon != null) {
                icon = DrawableCompat.wrap(icon).mutate();
                if (item.iconSize != null) {
                    icon.setBounds(0, 0, getResources().getDimensionPixelSize(item.iconSize.widthRes),
                            getResources().getDimensionPixelSize(item.iconSize.heightRes));
                } else {
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                }
                if (forceTint) {
                    DrawableCompat.setTint(icon, color);
                }
            }
            tab.setCompoundDrawables(null, icon, null, null);
        }
    }
}
