/*
 * Sends the old and new password to the server and reports the result to a Callback2 listener. On
 * success, the first User in the response becomes the session's current user before the listener
 * is told. On error, the message is logged as an error and passed to onFailure.
 */
package app.remote.requests;

import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.common.data.model.User;

import app.core.ApiServiceHolder;
import app.core.SessionManager;
import app.logging.AppLogger;

import api.ApiCallback;

public class ChangePasswordRequest {

    private String oldPassword;
    private String newPassword;
    /**
     * Package-private listener that gets onFailure with the server message or onSuccess with no
     * data.
     */
    Callback2 listener;

    public ChangePasswordRequest(String oldPassword, String newPassword, Callback2 listener) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.listener = listener;
    }

    public void changePassword() {
        ApiServiceHolder.getService().changePassword(oldPassword, newPassword).enqueue(new ApiCallback<User>() {
            @Override
            public void onError(String message) {
                AppLogger.logError("Failed to change password with %s", message);
                listener.onFailure(message);
            }

            @Override
            public void onSuccess(ResponseWrapper<User> object) {
                AppLogger.log("Password succesfully changed");
                // Only the first User in the wrapper is read.
                SessionManager.getInstance().setCurrentUser(object.get(0));
                listener.onSuccess();
            }

        });
    }
}
