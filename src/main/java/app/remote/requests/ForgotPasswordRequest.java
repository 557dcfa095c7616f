/*
 * Asks the server to send a password reset email to the given address and reports the result to a
 * Callback2 listener. Success only means the request was accepted, because the response body is
 * ignored.
 */
package app.remote.requests;

import com.tortenix.common.data.model.ResponseWrapper;

import app.core.ApiServiceHolder;
import app.logging.AppLogger;

import api.ApiCallback;

public class ForgotPasswordRequest {

    private String email;
    Callback2 listener;

    public ForgotPasswordRequest(String email, Callback2 listener) {
        this.email = email;
        this.listener = listener;
    }

    public void forgotPassword() {
        ApiServiceHolder.getService().sendPasswordResetEmail(email).enqueue(new ApiCallback<ResponseWrapper.ObjectOrError>() {
            @Override
            public void onError(String message) {
                // Failures are passed straight to the listener without a log entry, while success
                // is logged.
                listener.onFailure(message);
            }

            @Override
            public void onSuccess(ResponseWrapper<ResponseWrapper.ObjectOrError> object) {
                AppLogger.log("Forgot password succesfully asked for.");
                listener.onSuccess();
            }

        });
    }
}
