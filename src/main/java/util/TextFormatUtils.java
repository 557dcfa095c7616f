/*
 * Formats dates as abbreviated month, day and four-digit year, and tells e-mail addresses apart
 * from names.
 */
package util;

import android.annotation.SuppressLint;
import android.util.Patterns;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TextFormatUtils {
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MMM d, yyyy");

    public static String formatDate(Date date) {
        // A null date gives an empty string. The one shared formatter uses the default locale's
        // month names.
        return date == null ? "" : DATE_FORMAT.format(date);
    }

    // An e-mail address rather than a person's name.
    public static boolean isAddress(String name) {
        return name != null && Patterns.EMAIL_ADDRESS.matcher(name).matches();
    }
}
