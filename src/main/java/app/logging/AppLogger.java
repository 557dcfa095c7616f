/*
 * Static wrappers that pass the format and arguments straight to Timber. The warn variants call
 * Timber.w, and the error, logError, logFailure and logException variants call Timber.e. With no
 * tree planted, every call does nothing.
 */
package app.logging;

import timber.log.Timber;

/**
 * The app's one logger: static calls over Timber (the trees planted by the Application decide
 * where the lines go).
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void log(String format, Object... args) {
        Timber.d(format, args);
    }

    public static void warn(String format, Object... args) {
        Timber.w(format, args);
    }

    /**
     * Identical to warnWithThrowable below; either name can be used.
     */
    public static void warn(Throwable t, String format, Object... args) {
        Timber.w(t, format, args);
    }

    public static void warnWithThrowable(Throwable t, String format, Object... args) {
        Timber.w(t, format, args);
    }

    public static void error(String format, Object... args) {
        Timber.e(format, args);
    }

    public static void errorWithThrowable(Throwable t, String format, Object... args) {
        Timber.e(t, format, args);
    }

    /**
     * Same as error(format, args); the Throwable overloads of logError and logException match
     * errorWithThrowable.
     */
    public static void logError(String format, Object... args) {
        Timber.e(format, args);
    }

    public static void logError(Throwable t, String format, Object... args) {
        Timber.e(t, format, args);
    }

    public static void logFailure(String format, Object... args) {
        Timber.e(format, args);
    }

    public static void logException(Throwable t) {
        Timber.e(t);
    }

    public static void logException(Throwable t, String format, Object... args) {
        Timber.e(t, format, args);
    }
}
