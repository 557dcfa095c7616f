/*
 * Declares logging an event, setting a user property, and registering a listener for an app id,
 * which returns a registration whose interface declares no methods.
 */
package analytics;

import android.os.Bundle;

/** Passes events and user properties of other Firebase parts (origins such as "fiam", "clx") to analytics. */
public interface AnalyticsConnector {
    void logEvent(String origin, String name, Bundle params);

    void setUserProperty(String origin, String name, Object value);

    ListenerRegistration registerListener(String appId, AnalyticsListener listener);

    /** Handed back for a registered listener. */
    interface ListenerRegistration {
    }

    /** Receives the analytics events of one origin. */
    interface AnalyticsListener {
    }
}
