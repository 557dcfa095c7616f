/*
 * Sends the push and email notification switches to the server and tells a Callback2 listener
 * whether the update worked. The NotificationPreferences returned on success are neither read nor
 * stored, so the listener learns only that the call succeeded.
 */
package app.remote.requests;

import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.parent.data.model.NotificationPreferences;

import app.core.ApiServiceHolder;
import app.logging.AppLogger;

import api.ApiCallback;

public class EditNotificationPreferencesRequest {

    private boolean pushEnabled;
    private boolean emailEnabled;
    Callback2 listener;

    public EditNotificationPreferencesRequest(boolean pushEnabled, boolean emailEnabled, Callback2 listener) {
        this.pushEnabled = pushEnabled;
        this.emailEnabled = emailEnabled;
        this.listener = listener;
    }

    public void editNotificationPreferences() {
        // Both flags are passed on every call, so one request sets both switches together.
        ApiServiceHolder.getService().updateNotificationPreferences(pushEnabled, emailEnabled).enqueue(new ApiCallback<NotificationPreferences>() {
            @Override
            public void onError(String message) {
                AppLogger.logError("Failed to edit notification preferences with message %s", message);
                listener.onFailure(message);
            }

            @Override
            public void onSuccess(ResponseWrapper<NotificationPreferences> listWrapper) {
                AppLogger.log("Notification preferences succesfully edited");
                listener.onSuccess();
            }

        });
    }
}
