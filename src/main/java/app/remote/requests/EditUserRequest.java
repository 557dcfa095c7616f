/*
 * Sends the parent's email, first and last name, password and timezone to the server. On success,
 * the returned User becomes the session's current user before a Callback2 listener is notified. On
 * error, the message is logged as an error and passed to onFailure, and the session is left
 * unchanged.
 */
package app.remote.requests;

import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.common.data.model.User;

import app.core.ApiServiceHolder;
import app.core.SessionManager;
import app.logging.AppLogger;

import api.ApiCallback;

public class EditUserRequest {

    private String email;
    private String lastName;
    private String firstName;
    private String password;
    private String timezone;
    Callback2 listener;

    /**
     * The constructor takes firstName before lastName, which is the same order passed to
     * updateParent. The different field declaration order has no effect.
     */
    public EditUserRequest(String email, String firstName, String lastName, String password, String timezone, Callback2 listener) {
        this.email = email;
        this.lastName = lastName;
        this.firstName = firstName;
        this.password = password;
        this.timezone = timezone;
        this.listener = listener;
    }

    public void editUser() {
        ApiServiceHolder.getService().updateParent(email, firstName, lastName, password, timezone).enqueue(new ApiCallback<User>() {
            @Override
            public void onError(String message) {
                AppLogger.logError("Failed to edit user with message %s", message);
                listener.onFailure(message);
            }

            @Override
            public void onSuccess(ResponseWrapper<User> listWrapper) {
                AppLogger.log("User succesfully edited");
                // Only the first User in the wrapper is stored, and this happens before
                // listener.onSuccess.
                SessionManager.getInstance().setCurrentUser(listWrapper.get(0));
                listener.onSuccess();
            }

        });
    }
}
