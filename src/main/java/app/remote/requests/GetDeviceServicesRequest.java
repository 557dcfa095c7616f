/*
 * Fetches the raw service preferences of one child's device through getServicePreferencesRaw and
 * relays the DynamicObject response to the caller's ApiCallback. Each outcome is logged first.
 * Nothing is parsed or cached here.
 */
package app.remote.requests;

import com.tortenix.common.data.model.DynamicObject;
import com.tortenix.common.data.model.ResponseWrapper;

import app.core.ApiServiceHolder;
import app.logging.AppLogger;

import api.ApiCallback;

public class GetDeviceServicesRequest {

    private long childId;
    private long deviceId;
    /**
     * Receives the whole wrapper on success so it can read the untyped fields itself, or the
     * message on error.
     */
    private ApiCallback<DynamicObject> callback;

    public GetDeviceServicesRequest(long childId, long deviceId, ApiCallback<DynamicObject> callback) {
        this.childId = childId;
        this.deviceId = deviceId;
        this.callback = callback;
    }

    public void getDeviceServices() {
        ApiServiceHolder.getService().getServicePreferencesRaw(childId, deviceId).enqueue(new ApiCallback<DynamicObject>() {
            @Override
            public void onError(String message) {
                AppLogger.log("Failed to retrieve device services with %s", message);
                callback.onError(message);
            }

            @Override
            public void onSuccess(ResponseWrapper<DynamicObject> responseWrapper) {
                AppLogger.log("Retrieved device services with success.");
                callback.onSuccess(responseWrapper);
            }

        });
    }
}
