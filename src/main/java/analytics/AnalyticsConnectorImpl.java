/*
 * Wraps the app-measurement SDK behind the AnalyticsConnector interface as one process-wide
 * instance. getInstance builds that instance under a class lock. For the default app, it also
 * subscribes to data-collection default changes so that later events switch measurement on or off
 * on that same instance. logEvent and setUserProperty pass calls to the SDK only after the zzd
 * checks accept them. registerListener keeps at most one handler per app id in the shared
 * listeners map.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.internal.f_2;
import com.google.firebase.events.Subscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** {@link AnalyticsConnector} backed by the measurement API. */
public class AnalyticsConnectorImpl implements AnalyticsConnector {
    /**
     * Volatile so the unlocked first null check in getInstance sees a fully built instance; it is
     * only written inside the class lock.
     */
    private static volatile AnalyticsConnector instance;

    final AppMeasurementSdk measurementApi;

    /**
     * Maps an app id to the handler made for it in registerListener; it is a ConcurrentHashMap, so
     * it can be read and written from several threads without extra locking.
     */
    final Map listeners;

    AnalyticsConnectorImpl(AppMeasurementSdk measurementApi) {
        Preconditions.checkNotNull(measurementApi);
        this.measurementApi = measurementApi;
        this.listeners = new ConcurrentHashMap();
    }

    public static AnalyticsConnector getInstance(
            FirebaseApp firebaseApp,
            Context context,
            Subscriber subscriber) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        // Fails before taking the lock if the context has no application context.
        Preconditions.checkNotNull(context.getApplicationContext());
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two racing callers from both building one.
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.isDefaultApp()) {
                        // Runnable::run runs the handler on the thread that publishes the event.
                        // The handler takes the same class lock and reads instance; checkNotNull
                        // throws if instance is still null when it runs.
                        subscriber.subscribe(
                                DataCollectionDefaultChange.class,
                                /* executor = */ Runnable::run,
                                event -> {
                                    boolean enabled = ((DataCollectionDefaultChange) event.getPayload()).enabled;
                                    synchronized (AnalyticsConnectorImpl.class) {
                                        ((AnalyticsConnectorImpl) Preconditions.checkNotNull(instance))
                                                .measurementApi.setMeasurementEnabled(enabled);
                                    }
                                });

                        // The one-entry bundle is filled only for the default app; other apps hand
                        // the SDK an empty bundle.
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    instance =
                            new AnalyticsConnectorImpl(
                                    AppMeasurementSdk.getInstance(context, null, null, null, bundle));
                }
            }
        }
        return instance;
    }

    /**
     * An empty id never counts as registered; any other id needs a non-null handler stored under
     * it.
     */
    private boolean hasListener(String appId) {
        return !appId.isEmpty() && listeners.containsKey(appId) && listeners.get(appId) != null;
    }

    @Override
    public void logEvent(String origin, String name, Bundle params) {
        // A null params is replaced so the checks and the _r flag below always have a bundle to
        // work on.
        if (params == null) {
            params = new Bundle();
        }

        // If any of the three zzd checks returns false, the event is dropped and the caller gets
        // no error.
        if (!com.google.firebase.analytics.connector.internal.zzd.zzf(origin)
                || !com.google.firebase.analytics.connector.internal.zzd.zza(name, params)
                || !com.google.firebase.analytics.connector.internal.zzd.zzb(origin, name, params)) {
            return;
        }
        // Only the _ae event from the clx origin gets _r set to 1 before it is logged.
        if ("clx".equals(origin) && "_ae".equals(name)) {
            params.putLong("_r", 1L);
        }
        measurementApi.logEvent(origin, name, params);
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
        if (!com.google.firebase.analytics.connector.internal.zzd.zzf(origin)) {
            return;
        }
        // Both checks must pass; if either fails, the method returns without setting anything.
        if (!com.google.firebase.analytics.connector.internal.zzd.zza(origin, name)) {
            return;
        }
        measurementApi.setUserProperty(origin, name, value);
    }

    @Override
    public AnalyticsConnector.ListenerRegistration registerListener(String appId, AnalyticsConnector.AnalyticsListener listener) {
        Preconditions.checkNotNull(listener);
        // Returns null instead of a registration when zzf rejects the id, when the id already has
        // a handler, or when the id is neither fiam nor clx.
        if (!com.google.firebase.analytics.connector.internal.zzd.zzf(appId)) {
            return null;
        }

        if (hasListener(appId)) {
            return null;
        }

        AppMeasurementSdk measurementApi = this.measurementApi;
        Object eventHandler = null;
        if ("fiam".equals(appId)) {
            eventHandler = new com.google.firebase.analytics.connector.internal.d_2(measurementApi, listener);
        } else if ("clx".equals(appId)) {
            eventHandler = new f_2(measurementApi, listener);
        }
        if (eventHandler == null) {
            return null;
        }
        // Once a handler is stored, later calls with the same id stop at the hasListener check and
        // return null.
        listeners.put(appId, eventHandler);
        return new AnalyticsConnector.ListenerRegistration() {
        };
    }
}
