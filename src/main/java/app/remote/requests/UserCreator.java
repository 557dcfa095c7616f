/*
 * Registers a new parent account from an email, password and name. On success it stores the
 * returned user as the session's current user before telling the caller.
 */
package app.remote.requests;

import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.common.data.model.User;

import app.core.ApiService;
import app.core.ApiServiceHolder;
import app.core.SessionManager;
import api.ApiCallback;
import app.logging.AppLogger;

public class UserCreator {
	private String email;
	private String password;
	private String firstName;
	private String lastName;
	Callback2 callback;

	public UserCreator(String email, String password, String firstName, String lastName, Callback2 callback) {
		this.email = email;
		this.password = password;
		this.firstName = firstName;
		this.lastName = lastName;
		this.callback = callback;
	}

	public void submit() {
		ApiService apiService = ApiServiceHolder.getService();

		apiService.createParent(
			this.email,
			this.password,
			this.firstName,
			this.lastName
		).enqueue(new ApiCallback<User>() {
			@Override
			public void onFailure(String message) {
				AppLogger.warn("Failed to create user with message %s", message);
				callback.onFailure(message);
			}

			@Override
			public void onSuccess(ResponseWrapper<User> body) {
				AppLogger.error("User succesfully created");
				// The first entry of the response becomes the current user before onSuccess runs,
				// so the caller sees the new user.
				SessionManager.getInstance().setCurrentUser(body.get(0));
				callback.onSuccess();
			}
		});
	}
}
