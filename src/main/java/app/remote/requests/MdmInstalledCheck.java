/*
 * Fetches one child's device and tells an MdmListener whether MDM is installed, according to the
 * device's mdmInstalled flag. It uses the same getDevice lookup as DeviceRegistrationCheck but
 * reads a different field. A failed fetch is logged with the device id and reported through
 * onError.
 */
package app.remote.requests;

import com.tortenix.common.data.model.Device;
import com.tortenix.common.data.model.ResponseWrapper;

import app.core.ApiServiceHolder;
import app.logging.AppLogger;

import api.ApiCallback;

public class MdmInstalledCheck {


    /**
     * onMdmInstalled or onMdmNotInstalled is called after a successful fetch, and onError with the
     * message after a failed one.
     */
    public interface MdmListener{
        void onMdmNotInstalled();
        void onMdmInstalled();
        void onError(String message);
    }

    private long childId;
    private long deviceId;
    private MdmListener listener;

    public MdmInstalledCheck(long childId, long deviceId, MdmListener listener) {
        this.childId = childId;
        this.deviceId = deviceId;
        this.listener = listener;
    }

    public void checkMdmInstalled() {
        ApiServiceHolder.getService().getDevice(childId, deviceId).enqueue(new ApiCallback<Device>() {
            @Override
            public void onError(String message) {
                AppLogger.log("Failed to fetch device %d with %s", deviceId, message);
                listener.onError(message);
            }

            @Override
            public void onSuccess(ResponseWrapper<Device> listWrapper) {
                // Only the first device in the wrapper is read.
                if(listWrapper.get(0).mdmInstalled){
                    AppLogger.log("Checked device %d. MDM is installed!", deviceId);
                    listener.onMdmInstalled();
                } else {
                    AppLogger.log("Checked device %d. MDM is NOT installed.", deviceId);
                    listener.onMdmNotInstalled();
                }
            }
        });
    }
}
