/*
 * Stand-in for Firebase Crashlytics. The served library runs under Robolectric, but once collection is on
 * it fetches its settings from and sends its reports to Google's servers, which can't be had here. This one
 * reports to Logcat instead: while collection is on, each log line and each recorded (non-fatal) exception,
 * with the user id. Only the members the app calls.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    /**
     * Collection starts off here until it is enabled, unlike the library, which collects by
     * default unless the app's manifest turns it off.
     */
    private volatile boolean collectionEnabled;
    private volatile String userId = "";

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserId(String identifier) {
        userId = identifier == null ? "" : identifier;
    }

    public void log(String message) {
        if (collectionEnabled) {
            Log.i(TAG, message);
        }
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled && throwable != null) {
            Log.w(TAG, "non-fatal, user " + userId, throwable);
        }
    }
}
