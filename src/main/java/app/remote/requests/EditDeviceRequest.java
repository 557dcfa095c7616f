/*
 * Renames a child's device on the server and passes the result to the caller's
 * ApiCallback<Device>. Unlike the Callback2-based requests, the caller receives the response
 * wrapper itself, so it can read the updated device. Nothing is stored in the session.
 */
package app.remote.requests;

import com.tortenix.common.data.model.Device;
import com.tortenix.common.data.model.ResponseWrapper;

import app.core.ApiServiceHolder;
import app.logging.AppLogger;

import api.ApiCallback;

public class EditDeviceRequest {

    private long childId;
    private long deviceId;
    private String deviceName;
    private ApiCallback<Device> callback;

    public EditDeviceRequest(long childId, long deviceId, String deviceName, ApiCallback<Device> callback) {
        this.childId = childId;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.callback = callback;
    }

    /**
     * Sends deviceName with childId and deviceId. The result is logged, then the caller's callback
     * gets the whole response wrapper or the error message.
     */
    public void editDevice() {
        // childId and deviceId together select the device. deviceName is the only value sent for
        // change.
        ApiServiceHolder.getService().updateDevice(childId, deviceId, deviceName).enqueue(new ApiCallback<Device>() {
            @Override
            public void onError(String message) {
                AppLogger.log("Failed to edit device with %s", message);
                callback.onError(message);
            }

            @Override
            public void onSuccess(ResponseWrapper<Device> object) {
                AppLogger.log("Successfully edited device");
                callback.onSuccess(object);
            }

        });
    }
}
