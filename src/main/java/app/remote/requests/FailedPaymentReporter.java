/*
 * Reports a failed subscription payment to the server and also logs it as an exception whose
 * message is the failure serialised to JSON. When no user is logged in, submit reports success at
 * once and neither sends nor logs anything. Otherwise it queues the request and logs the exception
 * straight after, without waiting for the response.
 */
package app.remote.requests;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tortenix.common.data.model.RequestWrapper;
import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.common.data.model.User;
import com.tortenix.parent.data.model.billing.SubscriptionErrorForServer;

import app.core.ApiService;
import app.core.ApiServiceHolder;
import app.core.SessionManager;
import api.ApiCallback;
import app.logging.AppLogger;

public class FailedPaymentReporter {
	SubscriptionErrorForServer failureInfo;
	Callback2 callback;

	public FailedPaymentReporter(Object ticket, String message, Callback2 callback) {
		failureInfo = new SubscriptionErrorForServer(ticket, message);
		this.callback = callback;
	}

	public void submit() {
		if(!SessionManager.getInstance().isLoggedIn()) {
			callback.onSuccess();
			return;
		}

		ApiService apiService = ApiServiceHolder.getService();

		apiService.submitFailedPayment(new RequestWrapper<>(failureInfo))
			.enqueue(new ApiCallback<User>() {
				@Override
				public void onFailure(String message) {
					AppLogger.error("Failed to submit failed payment info with: %s", message);
					callback.onFailure(message);
				}

				@Override
				public void onSuccess(ResponseWrapper<User> body) {
					// On success, the session's current user is replaced by the first entry of the
					// response before onSuccess runs.
					SessionManager.getInstance().setCurrentUser(body.get(0));
					AppLogger.error("Successfully submitted failed payment info.");
					callback.onSuccess();
				}
			});
		// Runs as soon as the request is queued, whatever the request's outcome turns out to be.
		AppLogger.errorWithThrowable(new FailedPaymentException(failureInfo), "Trying to log this failure as an exception");
	}

	//Carries the failed payment info as its message so it can be logged as an exception
	public static class FailedPaymentException extends Exception {
		public FailedPaymentException(SubscriptionErrorForServer failure) {
			super(toJson(failure));
		}

		/**
		 * Serialises with a new ObjectMapper; on a Jackson error it logs that error and returns a
		 * fixed placeholder, so the exception still has a message.
		 */
		public static String toJson(SubscriptionErrorForServer failure) {
			try {
				return new ObjectMapper().writeValueAsString(failure);
			} catch (JsonProcessingException e) {
				AppLogger.errorWithThrowable(e, "Failed serialising while logging failed payment.");
			}
			return "NODATA(Failed serialising)";
		}
	}
}
