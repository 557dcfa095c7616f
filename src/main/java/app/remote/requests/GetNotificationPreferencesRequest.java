/*
 * Fetches the parent's notification preferences and passes the response wrapper to the caller's
 * ApiCallback. Nothing is cached, so callers read the values from the wrapper they receive.
 */
package app.remote.requests;

import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.parent.data.model.NotificationPreferences;

import app.core.ApiServiceHolder;
import app.logging.AppLogger;

import api.ApiCallback;

public class GetNotificationPreferencesRequest {

    /**
     * Package-private and set once from the constructor's listener argument.
     */
    ApiCallback<NotificationPreferences> callback;

    public GetNotificationPreferencesRequest(ApiCallback<NotificationPreferences> listener) {
        this.callback = listener;
    }

    public void getNotificationPreferences() {
        // No ids are needed, since the service call takes no arguments.
        ApiServiceHolder.getService().getNotificationPreferences().enqueue(new ApiCallback<NotificationPreferences>() {
            @Override
            public void onError(String message) {
                AppLogger.logError("Failed to edit notification preferences with message %s", message);
                callback.onError(message);
            }

            @Override
            public void onSuccess(ResponseWrapper<NotificationPreferences> listWrapper) {
                AppLogger.log("Notification preferences succesfully edited");
                callback.onSuccess(listWrapper);
            }

        });
    }
}
