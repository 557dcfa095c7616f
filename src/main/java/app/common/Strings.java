/*
 * A static null-aware equality check; the private constructor prevents instances.
 */
package app.common;

public final class Strings {
    private Strings() {
    }

    /** Equal texts, or both null. */
    public static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
