/*
 * Logs a parent in with email and password. On success, the first User in the response becomes the
 * session's current user before the Callback2 listener hears of it. On failure, the message is
 * logged and passed to onFailure, and the session is not touched.
 */
package app.remote.requests;

import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.common.data.model.User;

import app.core.ApiServiceHolder;
import app.core.SessionManager;
import app.logging.AppLogger;

import api.ApiCallback;

/**
 * Parent wants to login with email and password.
 */

public class LoginRequest {

    private String email;
    private String password;
    private Callback2 listener;

    public LoginRequest(String email, String password, Callback2 listener) {
        this.email = email;
        this.password = password;
        this.listener = listener;
    }

    public void login() {
        ApiServiceHolder.getService().login(email, password).enqueue(new ApiCallback<User>() {
            @Override
            public void onError(String message) {
                AppLogger.log("Login failed with message %s", message);
                listener.onFailure(message);
            }

            @Override
            public void onSuccess(ResponseWrapper<User> listWrapper) {
                AppLogger.log("Successful login");
                // Done before listener.onSuccess so the user is already in the session when the
                // listener runs.
                SessionManager.getInstance().setCurrentUser(listWrapper.get(0));
                listener.onSuccess();
            }

        });
    }
}
