/*
 * Lists and labels timezones by filtering the platform's ids. getTimezoneNames walks
 * getTimezoneIds, so both share one order. getDefaultTimezone returns the device's own id, which
 * the filter may exclude.
 */
package app.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The timezones a parent or child can pick: UTC and the region ids ("Europe/Paris") the platform knows,
 * in a fixed order, each shown with its standard offset from GMT.
 */
public class TimezoneHelper {

    public List<String> getTimezoneIds() {
        List<String> ids = new ArrayList<>();
        for (String id : TimeZone.getAvailableIDs()) {
            // Keeps "UTC" and ids with a region part such as "Asia/Tokyo"; drops bare ids like
            // "EST" and the "Etc/" and "SystemV/" aliases.
            if (id.equals("UTC") || id.indexOf('/') > 0 && !id.startsWith("Etc/") && !id.startsWith("SystemV/")) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** Id to display name, in the order of getTimezoneIds(). */
    public Map<String, String> getTimezoneNames() {
        Map<String, String> names = new LinkedHashMap<>();
        for (String id : getTimezoneIds()) {
            // The raw offset ignores daylight saving. -12600000 ms gives -210 minutes, shown as
            // "(GMT-03:30)", and "America/St_Johns" is shown as "America/St Johns".
            int minutes = TimeZone.getTimeZone(id).getRawOffset() / 60000;
            names.put(id, String.format(Locale.US, "(GMT%s%02d:%02d) %s",
                    minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60, id.replace('_', ' ')));
        }
        return names;
    }

    public String getDefaultTimezone() {
        return TimeZone.getDefault().getID();
    }
}
