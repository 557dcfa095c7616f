/*
 * Centered row of tappable day chips, one per entry in the schedule_item_weekdays array, each
 * switching between an outlined unselected look and a filled selected look. The boolean array
 * selected holds the state by index, and dayViews holds the matching views. Both arrays are sized
 * from the same string array, so index i in one is always day i in the other. Taps and setSelected
 * both change selected and then call updateDayViews, which repaints every chip from the array.
 */
package com.tortenix.parent.view.superpowers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.tortenix.parentapp.R;

public class DaysSelectorView extends FrameLayout {

    private AppCompatTextView dayViews[];
    private boolean selected[];
    private int backgroundColor;
    private int textColor;
    private Drawable grayOutlineDrawable;
    private Drawable greenBackDrawable;

    public DaysSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaysSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        grayOutlineDrawable = getResources().getDrawable(R.drawable.gray_round_rect_outline);
        greenBackDrawable = getResources().getDrawable(R.drawable.green_back_round_rect);

        // The gray background color doubles as the text color of selected chips, set against the
        // green fill.
        backgroundColor = ContextCompat.getColor(context, R.color.gray_background);
        textColor = ContextCompat.getColor(context, R.color.textBlack);

        LinearLayout daysContainer = new LinearLayout(context);
        // The container wraps its content and is centered horizontally, so the chips sit in the
        // middle instead of stretching across.
        LayoutParams daysContainerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        daysContainerParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(daysContainer, daysContainerParams);

        String[] weekdays = getResources().getStringArray(R.array.schedule_item_weekdays);
        selected = new boolean[weekdays.length];
        dayViews = new AppCompatTextView[weekdays.length];

        int margin = getResources().getDimensionPixelSize(R.dimen.schedule_days_margin);
        int size = getResources().getDimensionPixelSize(R.dimen.schedule_days_size);

        for (int day = 0; day < weekdays.length; day++) {
            String weekday = weekdays[day];
            AppCompatTextView dayView = new AppCompatTextView(context);
            dayView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams dayParams = new LinearLayout.LayoutParams(size, size);
            dayParams.gravity = Gravity.CENTER;
            dayParams.setMargins(margin, margin, margin, margin);
            daysContainer.addView(dayView, dayParams);
            // Every chip starts unselected, matching the all-false array.
            dayView.setBackgroundDrawable(grayOutlineDrawable);
            dayView.setText(weekday);
            // The tag carries the index, so the click handler knows which slot of selected to
            // flip.
            dayView.setTag(day);
            dayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    selected[pos] = !selected[pos];
                    updateDayViews();
                }
            });
            dayViews[day] = dayView;
        }
    }

    private void updateDayViews() {
        // Both arrays have the weekdays length after construction, so this early return only
        // happens if they ever diverge.
        if (dayViews == null || dayViews.length != selected.length) {
            return;
        }
        for (int day = 0; day < dayViews.length; day++) {
            AppCompatTextView dayView = dayViews[day];
            boolean selected = this.selected[day];
            dayView.setTextColor(selected ? backgroundColor : textColor);
            dayView.setBackgroundDrawable(selected ? greenBackDrawable : grayOutlineDrawable);
        }
    }

    public boolean anySelected() {
        for (boolean selectedValue : selected) {
            if (selectedValue) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the live array, not a copy: writing through it changes state without repainting the
     * chips.
     */
    public boolean[] getSelected() {
        return selected;
    }

    public void setSelected(boolean... selectedArray) {
        // A null or wrong-length array is ignored silently; with seven weekdays, setSelected(true,
        // false) leaves everything unchanged.
        if (selectedArray == null || selectedArray.length != selected.length) {
            return;
        }

        for (int day = 0; day < selectedArray.length; day++) {
            selected[day] = selectedArray[day];
        }

        updateDayViews();
    }
}
