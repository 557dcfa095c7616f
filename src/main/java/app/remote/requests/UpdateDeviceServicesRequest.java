/*
 * Writes a device's network filter settings to the server and relays the result to the caller's
 * ApiCallback after logging. The values come from the hasNetwork and adultMedia fields of a
 * DeviceServices object. Only those two values are sent.
 */
package app.remote.requests;

import com.tortenix.common.data.model.DeviceServices;
import com.tortenix.common.data.model.DynamicObject;
import com.tortenix.common.data.model.ResponseWrapper;

import app.core.ApiServiceHolder;
import app.logging.AppLogger;

import api.ApiCallback;

public class UpdateDeviceServicesRequest {

    private long childId;
    private long deviceId;
    /**
     * The reference is kept and read only when updateDeviceServices runs. Changes made to the
     * object after construction but before that call are therefore included.
     */
    private DeviceServices services;
    private ApiCallback<DynamicObject> callback;

    public UpdateDeviceServicesRequest(long childId, long deviceId, DeviceServices services, ApiCallback<DynamicObject> callback) {
        this.childId = childId;
        this.deviceId = deviceId;
        this.services = services;
        this.callback = callback;
    }

    public void updateDeviceServices() {
        // childId and deviceId select the device. services must be non-null here, because its
        // fields are read while the call is built.
        ApiServiceHolder.getService().updateNetworkFilters(childId, deviceId, services.hasNetwork, services.adultMedia).enqueue(new ApiCallback<DynamicObject>() {
            @Override
            public void onError(String message) {
                AppLogger.log("Failed to update device services with %s", message);
                callback.onError(message);
            }

            @Override
            public void onSuccess(ResponseWrapper<DynamicObject> responseWrapper) {
                AppLogger.log("Updated device services with success.");
                callback.onSuccess(responseWrapper);
            }

        });
    }
}
