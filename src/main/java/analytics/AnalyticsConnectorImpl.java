package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.x2_2;
import com.google.firebase.analytics.connector.internal.f_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import n7.d_2;
import p6.e_2;
import u4.n_2;

/** {@link AnalyticsConnector} backed by the measurement API. */
public class AnalyticsConnectorImpl implements AnalyticsConnector {
    /**
     * Volatile so that the double-checked creation below publishes a fully built instance to other
     * threads.
     */
    private static volatile AnalyticsConnector instance;

    final j5.a_2 measurementApi;

    final Map listeners;

    AnalyticsConnectorImpl(j5.a_2 measurementApi) {
        n_2.i(measurementApi);
        this.measurementApi = measurementApi;
        this.listeners = new ConcurrentHashMap();
    }

    public static AnalyticsConnector getInstance(
            e_2 firebaseApp,
            Context context,
            d_2 subscriber) {
        n_2.i(firebaseApp);
        n_2.i(context);
        n_2.i(subscriber);
        n_2.i(context.getApplicationContext());
        // The unlocked check avoids taking the lock once the instance exists. The check under the
        // lock stops two threads from both creating it.
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    // The bundle is sized for its one key and stays empty when the branch below is
                    // skipped.
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.u()) {
                        subscriber.a(
                                p6.b_2.class,
                                /* executor = */ Runnable::run,
                                event -> {
                                    boolean enabled = ((p6.b_2) event.a()).a;
                                    // Takes the class lock so that an event from another thread
                                    // that arrives during creation waits until the instance has
                                    // been assigned.
                                    synchronized (AnalyticsConnectorImpl.class) {
                                        ((AnalyticsConnectorImpl) n_2.i(instance))
                                                .measurementApi.d(enabled);
                                    }
                                });

                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.t());
                    }
                    instance =
                            new AnalyticsConnectorImpl(
                                    x2_2.t(context, null, null, null, bundle)
                                            .q());
                }
            }
        }
        return instance;
    }

    private boolean hasListener(String appId) {
        // An empty id always counts as having no listener.
        return !appId.isEmpty() && listeners.containsKey(appId) && listeners.get(appId) != null;
    }

    @Override
    public void logEvent(String origin, String name, Bundle params) {
        // A null params becomes an empty bundle so the checks and the put below have a bundle to
        // work on.
        if (params == null) {
            params = new Bundle();
        }

        // If any check fails, the event is dropped without any error.
        if (!com.google.firebase.analytics.connector.internal.b_2.d(origin)
                || !com.google.firebase.analytics.connector.internal.b_2.b(name, params)
                || !com.google.firebase.analytics.connector.internal.b_2.a(origin, name, params)) {
            return;
        }
        if ("clx".equals(origin) && "_ae".equals(name)) {
            // Writes into the caller's own bundle when one was passed in.
            params.putLong("_r", 1L);
        }
        measurementApi.a(origin, name, params);
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
        // If either check fails, the property is dropped without any error.
        if (!com.google.firebase.analytics.connector.internal.b_2.d(origin)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b_2.e(origin, name)) {
            return;
        }
        measurementApi.c(origin, name, value);
    }

    /**
     * Returns null for an id that fails the check, an id that is already registered, or an id
     * other than "fiam" or "clx". Only the first registration for an id is kept.
     */
    @Override
    public AnalyticsConnector.ListenerRegistration registerListener(String appId, AnalyticsConnector.AnalyticsListener listener) {
        n_2.i(listener);
        if (!com.google.firebase.analytics.connector.internal.b_2.d(appId)) {
            return null;
        }

        if (hasListener(appId)) {
            return null;
        }

        j5.a_2 measurementApi = this.measurementApi;
        Object eventHandler = null;
        if ("fiam".equals(appId)) {
            eventHandler = new com.google.firebase.analytics.connector.internal.d_2(measurementApi, listener);
        } else if ("clx".equals(appId)) {
            eventHandler = new f_2(measurementApi, listener);
        }
        if (eventHandler == null) {
            return null;
        }
        listeners.put(appId, eventHandler);
        return new AnalyticsConnector.ListenerRegistration() {
        };
    }
}
