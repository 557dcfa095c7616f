/*
 * Sends each message this Timber tree receives to the Crashlytics log and, when a throwable is
 * attached, records it as a non-fatal unless its type is one of the listed network, TLS or HTTP
 * API exceptions. Non-fatals are wrapped so the log message travels with the original cause.
 */
package app.logging;

import app.network.HttpApiException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import timber.log.Timber;

/**
 * Timber tree that logs messages to Crashlytics and records non-fatal exceptions,
 * except for network errors.
 */
public final class CrashlyticsTree extends Timber.Tree {

    /**
     * Only the message text is logged; the priority and tag are dropped.
     */
    private void logToCrashlytics(int priority, String tag, String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    private void recordNonFatal(String message, Throwable t) {
        // Only the throwable's own type is checked, not its cause chain, so a network exception
        // wrapped in another type is still recorded. The SSLException check also covers its
        // subclasses.
        boolean restIssue = t instanceof UnknownHostException ||
                t instanceof ConnectException ||
                t instanceof SSLHandshakeException ||
                t instanceof SocketTimeoutException ||
                t instanceof SSLPeerUnverifiedException ||
                t instanceof SSLException ||
                t instanceof HttpApiException;

        if (!restIssue) {
            // The wrapper carries the log message as its text and the original throwable as its
            // cause.
            FirebaseCrashlytics.getInstance().recordException(new ReportedException(message, t));
        }
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        logToCrashlytics(priority, tag, message);

        if (t != null) {
            recordNonFatal(message, t);
        }
    }

    /* Custom Throwable for Crashlytics non-fatals */
    private static class ReportedException extends Exception {
        ReportedException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
