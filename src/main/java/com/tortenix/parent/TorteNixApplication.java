/*
 * Sets up process-wide state when the app starts: API base URLs from resources, optional crash
 * reporting, and an EventBus subscription. That subscription reruns push setup and analytics
 * identity sync after each session change.
 */
package com.tortenix.parent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tortenix.parentapp.R;

import app.logging.CrashlyticsTree;
import app.core.SessionManager;
import app.remote.requests.AnalyticsUserTracker;
import app.remote.requests.PushConfigurator;
import app.resources.DebugFlags;
import net.api.ApiClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.app.Application;

import timber.log.Timber;

public class TorteNixApplication extends Application {

    /**
     * Assigned in the constructor, so it points at the running application once Android creates
     * it.
     */
    public static TorteNixApplication instance;

    public TorteNixApplication() {
        this.instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Base URLs are set first so later calls through ApiClient use them.
        ApiClient.baseUrl = getString(R.string.base_url);
        ApiClient.baseMediaUrl = getString(R.string.base_media_url);
        initCrashReporting();
        initPlaceholder();
        EventBus.getDefault().register(this);
    }

    /**
     * Push configuration runs before the analytics identity sync on every SessionChangedEvent.
     */
    @Subscribe
    public void onSessionChanged(SessionManager.SessionChangedEvent event) {
        new PushConfigurator().configure();
        new AnalyticsUserTracker().syncUserIdentity();
    }

    private void initCrashReporting() {
        if (DebugFlags.enabled) {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            Timber.plant(new CrashlyticsTree());
        }
    }

    private void initPlaceholder() {

    }
}
