/*
 * Starts an ACTION_VIEW intent for a URL from a fragment or an activity, and wraps two text
 * helpers used by list rows.
 */
package utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import androidx.fragment.app.Fragment;

import java.util.Date;

import util.TextFormatUtils;

/**
 * Opens pages outside the app, and the small text helpers the Safer Text lists share.
 */
public class UrlOpener {

    public static void openUrl(Fragment fragment, String url) {
        fragment.startActivity(viewIntent(url));
    }

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(viewIntent(url));
    }

    private static Intent viewIntent(String url) {
        // Uri.parse does not check the text. The app that handles the view intent decides what
        // opens, and startActivity throws when no app handles it.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * The day of a list row ("Mar 4, 2024"); "" for no date.
     */
    public static String formatDay(Date date) {
        return TextFormatUtils.formatDate(date);
    }

    /**
     * A name that is an address (e-mail or web) rather than a person's name; such names are
     * listed after the others.
     */
    public static boolean isUrl(String name) {
        // Unlike TextFormatUtils.isAddress, this also accepts web addresses; null never counts as
        // one.
        return name != null && (Patterns.EMAIL_ADDRESS.matcher(name).matches() || Patterns.WEB_URL.matcher(name).matches());
    }
}
