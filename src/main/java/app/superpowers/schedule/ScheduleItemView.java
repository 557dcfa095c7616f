/*
 * Shows one schedule as a card with its name, days, start and end times and the child's time zone,
 * and forwards taps on the enable, edit, delete and time zone controls to a Callback. bind stores
 * the schedule and fills the views from it, and setCallback stores the listener; taps do nothing
 * until both have been set. Colors are dimmed and the time zone tap is disabled when the schedule
 * is inactive.
 */
package app.superpowers.schedule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.tortenix.common.data.model.Child;
import com.tortenix.parent.data.model.superpowers.AppsSchedule;
import com.tortenix.parentapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ScheduleItemView extends LinearLayout {
    private AppCompatTextView nameView;
    private AppCompatTextView enableView;
    private AppCompatTextView editView;
    private AppCompatTextView deleteView;

    private AppCompatTextView daysLabelView;
    private AppCompatTextView daysView;
    private AppCompatTextView startLabelView;
    private AppCompatTextView startView;
    private AppCompatTextView endLabelView;
    private AppCompatTextView endView;
    private AppCompatTextView timeZoneLabelView;
    private AppCompatTextView timeZoneView;

    private AppsSchedule schedule;
    private Callback callback;
    /**
     * Field initializers run after the LinearLayout constructor returns, so getResources already
     * works here. The weekday array is indexed 0 for Sunday through 6 for Saturday and needs at
     * least seven entries.
     */
    private String nextDayLabel = getResources().getString(R.string.schedule_item_next_day);
    private String[] weekdayNames = getResources().getStringArray(R.array.schedule_item_weekdays);

    /**
     * Formats hour, minute and an AM/PM marker with the default locale, for example 6:30 AM.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("h:mm aa");

    public ScheduleItemView(Context context) {
        this(context, null);
    }

    public ScheduleItemView(Context context,
                            @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScheduleItemView(Context context,
                            @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates the card layout into this view itself, so the findViewById calls below search
        // that layout.
        inflate(context, R.layout.item_superpowers_schedule, this);

        nameView = (AppCompatTextView) findViewById(R.id.item_superpowers_schedule_name);
        enableView = (AppCompatTextView) findViewById(R.id.item_superpowers_schedule_enable);
        editView = (AppCompatTextView) findViewById(R.id.item_superpowers_schedule_edit);
        deleteView = (AppCompatTextView) findViewById(R.id.item_superpowers_schedule_delete);

        daysLabelView = (AppCompatTextView) findViewById(R.id.item_superpowers_schedule_label_days);
        daysView = (AppCompatTextView) findViewById(R.id.item_superpowers_schedule_days);
        startLabelView = (AppCompatTextView) findViewById(R.id.item_superpowers_schedule_label_start_time);
        startView = (AppCompatTextView) findViewById(R.id.item_superpowers_schedule_start_time);
        endLabelView = (AppCompatTextView) findViewById(R.id.item_superpowers_schedule_label_end_time);
        endView = (AppCompatTextView) findViewById(R.id.item_superpowers_schedule_end_time);
        timeZoneLabelView = (AppCompatTextView) findViewById(R.id.item_superpowers_schedule_label_time_zone);
        timeZoneView = (AppCompatTextView) findViewById(R.id.item_superpowers_schedule_time_zone);

        enableView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current active state; the receiver works out the new state from it.
                if (callback != null && schedule != null) {
                    callback.onEnabledToggled(schedule, schedule.isActive());
                }
            }
        });
        editView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null && schedule != null) {
                    callback.onEdit(schedule);
                }
            }
        });
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null && schedule != null) {
                    callback.onDelete(schedule);
                }
            }
        });
        timeZoneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null && schedule != null) {
                    callback.onTimeZoneClick(schedule);
                }
            }
        });
    }

    /**
     * Adds " | " only when something is already written, so the first day gets no leading
     * separator.
     */
    private void appendSeparator(StringBuilder builder) {
        if (builder.length() > 0) {
            builder.append(" | ");
        }
    }

    /**
     * Appends the selected days in Sunday-to-Saturday order. With Monday, Wednesday and Friday
     * set, the text is the entries at indexes 1, 3 and 5 joined by " | "; with no day set, the
     * text is empty.
     */
    private void setDays(AppsSchedule schedule) {
        StringBuilder days = new StringBuilder();

        if (schedule.isSun()) {
            days.append(weekdayNames[0]);
        }
        if (schedule.isMon()) {
            appendSeparator(days);
            days.append(weekdayNames[1]);
        }
        if (schedule.isTue()) {
            appendSeparator(days);
            days.append(weekdayNames[2]);
        }
        if (schedule.isWed()) {
            appendSeparator(days);
            days.append(weekdayNames[3]);
        }
        if (schedule.isThu()) {
            appendSeparator(days);
            days.append(weekdayNames[4]);
        }
        if (schedule.isFri()) {
            appendSeparator(days);
            days.append(weekdayNames[5]);
        }
        if (schedule.isSat()) {
            appendSeparator(days);
            days.append(weekdayNames[6]);
        }

        daysView.setText(days.toString());
    }

    /**
     * Both times reuse one Calendar, so they share today's date and the same seconds, and
     * end.before(start) depends only on hour and minute. For 22:00 to 06:30 the start shows 10:00
     * PM and the end shows 6:30 AM followed by the next-day label.
     */
    private void setTime(AppsSchedule schedule) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, schedule.getStartHour());
        calendar.set(Calendar.MINUTE, schedule.getStartMinute());
        Date start = calendar.getTime();

        calendar.set(Calendar.HOUR_OF_DAY, schedule.getEndHour());
        calendar.set(Calendar.MINUTE, schedule.getEndMinute());
        Date end = calendar.getTime();

        String startStr = TIME_FORMAT.format(start);
        String endStr = TIME_FORMAT.format(end);
        if (end.before(start)) {
            // An end time before the start time ends on the next day
            endStr += " " + nextDayLabel;
        }

        startView.setText(startStr);
        endView.setText(endStr);
    }

    /**
     * The toggle text follows schedule.isActive() directly and so needs bind to have set the
     * schedule first; the enabled argument drives the colors and whether the time zone is
     * clickable.
     */
    private void setupEnabledState(boolean enabled) {

        enableView.setText(schedule.isActive() ? R.string.schedule_item_disable : R.string.schedule_item_enable);

        int textColorDisabled = ContextCompat.getColor(getContext(), R.color.textLight);
        int textColorLabel = ContextCompat.getColor(getContext(), R.color.textFinePrintGray); // label
        int textColorClickable = ContextCompat.getColor(getContext(), R.color.clickable_blue);

        // Enabled values use black, or the label gray for labels, while disabled ones all share
        // one light color.
        nameView.setTextColor(enabled ? Color.BLACK : textColorDisabled);

        daysLabelView.setTextColor(enabled ? textColorLabel : textColorDisabled);
        daysView.setTextColor(enabled ? Color.BLACK : textColorDisabled);

        startLabelView.setTextColor(enabled ? textColorLabel : textColorDisabled);
        startView.setTextColor(enabled ? Color.BLACK : textColorDisabled);

        endLabelView.setTextColor(enabled ? textColorLabel : textColorDisabled);
        endView.setTextColor(enabled ? Color.BLACK : textColorDisabled);

        timeZoneLabelView.setTextColor(enabled ? textColorLabel : textColorDisabled);
        timeZoneView.setTextColor(enabled ? textColorClickable : textColorDisabled);
        timeZoneView.setClickable(enabled);
    }

    /**
     * The schedule field is assigned before setupEnabledState because that method reads it.
     */
    public void bind(AppsSchedule schedule, Child child) {
        this.schedule = schedule;

        setupEnabledState(schedule.isActive());

        nameView.setText(schedule.getName());
        setDays(schedule);
        setTime(schedule);
        // The time zone comes from the child, not the schedule, so every card bound with the same
        // child shows the same zone.
        timeZoneView.setText(child.timezone);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the list screen; each method receives the schedule bound to the card that was
     * tapped.
     */
    public interface Callback {
        void onEnabledToggled(AppsSchedule schedule, boolean currentlyEnabled);

        void onEdit(AppsSchedule schedule);

        void onDelete(AppsSchedule schedule);

        void onTimeZoneClick(AppsSchedule schedule);
    }
}
