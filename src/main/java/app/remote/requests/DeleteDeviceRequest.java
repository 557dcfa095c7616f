/*
 * Asks the server to delete one child's device, sending the password with the child and device
 * ids, and reports the result to a Callback2 listener. The response body is never read, so success
 * carries no data.
 */
package app.remote.requests;

import com.tortenix.common.data.model.ResponseWrapper;

import app.core.ApiServiceHolder;
import app.logging.AppLogger;

import api.ApiCallback;

public class DeleteDeviceRequest {

    private long childId;
    private long deviceId;
    private String password;
    private Callback2 listener;

    public DeleteDeviceRequest(long childId, long deviceId, String password, Callback2 listener) {
        this.childId = childId;
        this.deviceId = deviceId;
        this.password = password;
        this.listener = listener;
    }

    public void deleteDevice() {
        // The ObjectOrError payload is ignored. Any call that reaches onSuccess ends in
        // listener.onSuccess with no arguments.
        ApiServiceHolder.getService().deleteDevice(childId, deviceId, password).enqueue(new ApiCallback<ResponseWrapper.ObjectOrError>() {
            @Override
            public void onError(String message) {
                AppLogger.log("Failed to delete device with %s", message);
                listener.onFailure(message);
            }

            @Override
            public void onSuccess(ResponseWrapper<ResponseWrapper.ObjectOrError> object) {
                AppLogger.log("Successfully deleted device");
                listener.onSuccess();
            }

        });
    }
}
