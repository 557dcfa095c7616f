/*
 * Stand-in for the analytics connector's internal handler of the "clx" origin (Firebase ships it only
 * under an obfuscated name): holds the measurement API and the listener registered for that origin.
 */
package com.google.firebase.analytics.connector.internal;

import analytics.AnalyticsConnector;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class f_2 {
    final AppMeasurementSdk measurementApi;
    final AnalyticsConnector.AnalyticsListener listener;

    public f_2(AppMeasurementSdk measurementApi, AnalyticsConnector.AnalyticsListener listener) {
        this.measurementApi = measurementApi;
        this.listener = listener;
    }
}
