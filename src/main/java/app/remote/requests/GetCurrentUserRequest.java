/*
 * Fetches the logged-in parent from the server, stores the first User in the response as the
 * session's current user, then tells a Callback2 listener. On error, the stored user stays as it
 * was and the listener gets the message.
 */
package app.remote.requests;

import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.common.data.model.User;

import app.core.ApiServiceHolder;
import app.core.SessionManager;
import app.logging.AppLogger;

import api.ApiCallback;

public class GetCurrentUserRequest {

    private Callback2 listener;
    public GetCurrentUserRequest(Callback2 listener) {
        this.listener = listener;
    }

    public void getCurrentUser() {

        ApiServiceHolder.getService().getParent().enqueue(new ApiCallback<User>() {

            @Override
            public void onError(String message) {
                AppLogger.log("Retrieving current user failed with message %s", message);
                listener.onFailure(message);
            }

            @Override
            public void onSuccess(ResponseWrapper<User> listWrapper) {
                AppLogger.log("Successful retrieval of current user");
                // Stored before onSuccess so the listener can already read the user from
                // SessionManager.
                SessionManager.getInstance().setCurrentUser(listWrapper.get(0));
                listener.onSuccess();
            }
        });
    }
}
