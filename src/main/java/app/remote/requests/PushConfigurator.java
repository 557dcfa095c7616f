/*
 * Fetches the Firebase Messaging token and registers it with the server as the parent device, for
 * a logged-in user only. Every outcome ends in the callback field, which TokenRegistrationCallback
 * also calls with the server's answer; as set here, that callback does nothing.
 */
package app.remote.requests;

import com.google.firebase.messaging.FirebaseMessaging;

import app.core.ApiServiceHolder;
import app.core.SessionManager;
import app.logging.AppLogger;

public class PushConfigurator {
	/**
	 * Package-visible so TokenRegistrationCallback can reach it; both of its handlers are empty.
	 */
	Callback2 callback = new Callback2() {
		@Override
		public void onFailure(String message) {
			//do nothing
		}

		@Override
		public void onSuccess() {
			//do nothing
		}
	};

	private void registerToken(String token) {
		ApiServiceHolder.getService()
			.updateParentDevice(token)
			.enqueue(new TokenRegistrationCallback(this));
	}

	private void onTokenError(Exception e) {
		AppLogger.warnWithThrowable(e, "Tried to configure push but getToken threw an exception.");
		callback.onFailure("getToken threw an exception");
	}

	private void onTokenCancelled() {
		AppLogger.error("Tried to configure push but getToken was cancelled.");
		callback.onFailure("getToken was cancelled");
	}

	public void configure() {
		if(!SessionManager.getInstance().isLoggedIn()) {
			AppLogger.error("Tried to configure push, but user was NOT logged in");
			callback.onFailure("User not logged in");
			return;
		}

		// Success starts the server registration, while failure and cancellation each end in
		// onFailure with their own message.
		FirebaseMessaging.getInstance()
			.getToken()
			.addOnSuccessListener(token -> this.registerToken(token))
			.addOnFailureListener(e -> this.onTokenError(e))
			.addOnCanceledListener(() -> this.onTokenCancelled());
	}
}
