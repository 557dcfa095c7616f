/*
 * Schedule settings for a device, child and parent, read from JSON, with start and end each given
 * as separate hour and minute integers. The two getters turn each pair into display text through
 * formatTime, and @JsonIgnore keeps them out of serialized output.
 */
package com.tortenix.parent.data.model;

import android.text.Spanned;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings("unused")
public class SuperpowersSchedule extends ParentDynamicObject {

    @JsonProperty("device_id")
    public long deviceId;

    @JsonProperty("child_id")
    public long childId;

    @JsonProperty("parent_id")
    public long parentId;

    @JsonProperty("currently_disabled")
    public boolean currentlyDisabled;

    @JsonProperty("active")
    public boolean scheduleActive;

    @JsonProperty("start_hour")
    public int scheduleStartHour;

    @JsonIgnore
    public CharSequence getScheduleStartTime() {
        return formatTime(scheduleStartHour, scheduleStartMinute);
    }

    @JsonProperty("start_minute")
    public int scheduleStartMinute;

    @JsonProperty("end_hour")
    public int scheduleEndHour;

    @JsonIgnore
    public CharSequence getScheduleEndTime() {
        return formatTime(scheduleEndHour, scheduleEndMinute);
    }

    @JsonProperty("end_minute")
    public int scheduleEndMinute;

    @JsonProperty("status_text")
    public String statusText;

    // Formats the time with a smaller AM/PM marker
    @JsonIgnore
    private CharSequence formatTime(int schedHour, int schedMin) {

        // Uses today's date from Calendar.getInstance and overwrites only hour and minute. Seconds
        // are left as they are, but neither pattern prints them. The lenient default Calendar
        // rolls out-of-range values over, so hour 25 shows as 01:00 AM.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, schedHour);
        cal.set(Calendar.MINUTE, schedMin);

        // hh is the 12-hour clock, so hour 14 minute 5 gives 02:05 and hour 0 gives 12:00. The
        // trailing space separates the time from the marker.
        SimpleDateFormat timeSdf = new SimpleDateFormat("hh:mm ", Locale.getDefault());
        String time = timeSdf.format(cal.getTime());

        // The marker text, such as PM, follows the default locale and is drawn at 70 percent of
        // the surrounding text size.
        SimpleDateFormat amPmSdf = new SimpleDateFormat( "a", Locale.getDefault());
        String amPm = amPmSdf.format(cal.getTime());
        SpannableString amPmSpannable = new SpannableString(amPm);
        amPmSpannable.setSpan(
                new RelativeSizeSpan(0.7f),
                0, amPm.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return new SpannableStringBuilder().append(time).append(amPmSpannable);
    }

}
