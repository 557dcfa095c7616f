/*
 * Stand-in for the analytics connector's internal checks (Firebase ships them only under obfuscated
 * names). An origin, event or property is let through when it has a name; only the calls made by
 * analytics.AnalyticsConnectorImpl.
 */
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

public final class b_2 {
    private b_2() {
    }

    private static boolean named(String text) {
        return text != null && !text.isEmpty();
    }

    /** The origin may send to analytics. */
    public static boolean d(String origin) {
        return named(origin);
    }

    /** The event may be logged with these parameters. */
    public static boolean b(String name, Bundle params) {
        return named(name) && params != null;
    }

    /** The origin may log this event. */
    public static boolean a(String origin, String name, Bundle params) {
        return named(origin) && named(name);
    }

    /** The origin may set this user property. */
    public static boolean e(String origin, String name) {
        return named(origin) && named(name);
    }
}
