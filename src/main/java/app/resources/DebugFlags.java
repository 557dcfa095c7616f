/*
 * One public mutable static flag, false unless set; no instances.
 */
package app.resources;

/**
 * Build-time switches. enabled turns on crash collection and the Crashlytics log tree.
 */
public final class DebugFlags {

    public static boolean enabled = false;

    private DebugFlags() {
    }
}
