/*
 * Fetches a child's device and tells a RegistrationListener whether it is registered. When it is
 * not, the listener gets the device's registration code and a readable time left until that code
 * expires. formatRemaining builds that text from the current time and the expiry date.
 * formatRemaining reads plural resources through the application-wide instance, so that instance
 * must be set before it runs.
 */
package app.remote.requests;

import android.content.Context;

import com.tortenix.common.data.model.Device;
import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.parent.TorteNixApplication;
import com.tortenix.parentapp.R;

import java.util.Date;

import app.core.ApiServiceHolder;
import app.logging.AppLogger;

import api.ApiCallback;

public class DeviceRegistrationCheck {


    /**
     * checkRegistration calls onRegistered or onNotRegistered after a successful fetch and onError
     * after a failed one. The remaining argument is already formatted text, not a number.
     */
    public interface RegistrationListener{
        void onRegistered();
        void onNotRegistered(String registrationCode, String remaining);
        void onError(String message);
    }

    private long childId;
    private long deviceId;
    private RegistrationListener listener;

    public DeviceRegistrationCheck(long childId, long deviceId, RegistrationListener listener) {
        this.childId = childId;
        this.deviceId = deviceId;
        this.listener = listener;
    }

    /**
     * Returns only the largest nonzero unit, truncated. For example, 26h 30m ahead gives days=1 and
     * the days plural with 1, and 90 minutes gives hours=1. Anything under one minute, including
     * zero, gives the fixed text.
     */
    public static String formatRemaining(Date now, Date future){
        // Worked example: 45 minutes 20 seconds ahead is 2,720,000 ms. That gives days 0, hours 0
        // and minutes 45, so the x_minutes plural is used with 45.
        long deltaMillies = future.getTime() - now.getTime();

        // Hours and minutes use modulo, so each holds only the remainder within the next larger
        // unit. The int cast picks the plural form, and the long is the format argument.
        long days = (deltaMillies/(24*60*60*1000));
        long hours = (deltaMillies/(60*60*1000))%24;
        long minutes = (deltaMillies/(60*1000))%60;
        long seconds = (deltaMillies/1000)%60;

        // The application-wide instance supplies resources, so this static method needs no Context
        // parameter.
        Context context = TorteNixApplication.instance;
        if (days != 0){
            return context.getResources().getQuantityString(R.plurals.x_days, (int)days, days);
        } else {

            if (hours != 0){
                return context.getResources().getQuantityString(R.plurals.x_hours, (int)hours, hours);
            } else {

                if (minutes != 0){
                    return context.getResources().getQuantityString(R.plurals.x_minutes, (int)minutes, minutes);

                } else {
                    return "some time";
                }
            }
        }
    }

    public void checkRegistration() {
        ApiServiceHolder.getService().getDevice(childId, deviceId).enqueue(new ApiCallback<Device>() {
            @Override
            public void onError(String message) {
                AppLogger.log("Failed to fetch device %d with %s", deviceId, message);
                listener.onError(message);
            }

            @Override
            public void onSuccess(ResponseWrapper<Device> listWrapper) {
                // Only the first device in the wrapper is read. The expiry is measured from the
                // time the response arrives, not from when the request was sent.
                if(listWrapper.get(0).registered){
                    AppLogger.log("Checked device %d. It was registered.", deviceId);
                    listener.onRegistered();
                } else {
                    AppLogger.log("Checked device %d. It was NOT registered.", deviceId);
                    listener.onNotRegistered(listWrapper.get(0).registrationCode, formatRemaining(new Date(), listWrapper.get(0).registrationCodeExpiresAt));
                }
            }
        });
    }
}
