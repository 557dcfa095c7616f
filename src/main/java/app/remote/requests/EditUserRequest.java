package app.remote.requests;

import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.common.data.model.User;

import app.core.ApiServiceHolder;
import app.core.SessionManager;
import app.logging.AppLogger;

import api.ApiCallback;

public class EditUserRequest {

    private String userId;
    private String lastName;
    private String firstName;
    private String email;
    private String phone;
    Callback2 listener;

    /**
     * firstName comes before lastName here, the same order passed to editUser.
     */
    public EditUserRequest(String userId, String firstName, String lastName, String email, String phone, Callback2 listener) {
        this.userId = userId;
        this.lastName = lastName;
        this.firstName = firstName;
        this.email = email;
        this.phone = phone;
        this.listener = listener;
    }

    public void editUser() {
        ApiServiceHolder.getService().updateParent(userId, firstName, lastName, email, phone).enqueue(new ApiCallback<User>() {
            @Override
            public void onError(String message) {
                AppLogger.logError("Failed to edit user with message %s", message);
                listener.onFailure(message);
            }

            @Override
            public void onSuccess(ResponseWrapper<User> listWrapper) {
                AppLogger.log("User succesfully edited");
                // The first returned user replaces the session's current user before onSuccess, so
                // screens refreshed by the listener show the edited values.
                SessionManager.getInstance().setCurrentUser(listWrapper.get(0));
                listener.onSuccess();
            }

        });
    }
}
