/*
 * An immutable value describing one requested device action. The type picks the action, and the
 * is... methods let callers branch on it. Only LINK carries a page and the in-app flag.
 */
package events;

/**
 * What a link in an info screen or an anomaly message asks for: hide the import wait, start an
 * import, check that the child app is installed, reinstall it, go to the host's settings
 * (internal), or open a page (in the app or outside it).
 */
public class DeviceActionEvent {
    /**
     * LINK has no is... method; callers compare type with it directly.
     */
    public enum Type { DISMISS_LOADING, IMPORT, INSTALL_CHECK, REINSTALL, INTERNAL, LINK }

    public final Type type;
    // The page of a LINK (null for the other types).
    public final String url;
    // True when the page opens inside the app (a banner) rather than in the browser.
    public final boolean openInApp;

    /**
     * Nothing is checked here, so a LINK can be built with a null url.
     */
    public DeviceActionEvent(Type type, String url, boolean openInApp) {
        this.type = type;
        this.url = url;
        this.openInApp = openInApp;
    }

    public boolean isDismissLoading() {
        return type == Type.DISMISS_LOADING;
    }

    public boolean isImport() {
        return type == Type.IMPORT;
    }

    public boolean isInstallCheck() {
        return type == Type.INSTALL_CHECK;
    }

    public boolean isReinstall() {
        return type == Type.REINSTALL;
    }

    public boolean isInternal() {
        return type == Type.INTERNAL;
    }
}
