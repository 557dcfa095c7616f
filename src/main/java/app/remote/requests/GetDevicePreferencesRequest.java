/*
 * Fetches the preferences of one child's device as an untyped DynamicObject and hands the response
 * to the caller's ApiCallback after logging. The request adds only logging; it neither parses the
 * preferences nor keeps them.
 */
package app.remote.requests;

import com.tortenix.common.data.model.DynamicObject;
import com.tortenix.common.data.model.ResponseWrapper;

import app.core.ApiServiceHolder;
import app.logging.AppLogger;

import api.ApiCallback;

public class GetDevicePreferencesRequest {

    private long childId;
    private long deviceId;
    /**
     * Gets the whole response wrapper on success or the message on error.
     */
    private ApiCallback<DynamicObject> callback;

    public GetDevicePreferencesRequest(long childId, long deviceId, ApiCallback<DynamicObject> callback) {
        this.childId = childId;
        this.deviceId = deviceId;
        this.callback = callback;
    }

    public void getDevicePreferences() {
        // childId and deviceId together select the device.
        ApiServiceHolder.getService().getDevicePreferences(childId, deviceId).enqueue(new ApiCallback<DynamicObject>() {
            @Override
            public void onError(String message) {
                AppLogger.log("Failed to retrieve device preferences with %s", message);
                callback.onError(message);
            }

            @Override
            public void onSuccess(ResponseWrapper<DynamicObject> responseWrapper) {
                AppLogger.log("Retrieved device preferences with success.");
                callback.onSuccess(responseWrapper);
            }

        });
    }
}
