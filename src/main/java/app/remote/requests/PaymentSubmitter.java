/*
 * Sends a store purchase to the server as a product id and purchase token. On success it replaces
 * the session's current user with the one returned. It sends without checking whether a user is
 * logged in and reports through a Callback2.
 */
package app.remote.requests;

import com.tortenix.common.data.model.RequestWrapper;
import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.common.data.model.User;
import com.tortenix.parent.data.model.billing.SubscriptionForServer;

import app.core.ApiService;
import app.core.ApiServiceHolder;
import app.core.SessionManager;
import api.ApiCallback;
import app.logging.AppLogger;

public class PaymentSubmitter {
	SubscriptionForServer subscription;
	Callback2 callback;

	public PaymentSubmitter(String productId, String purchaseToken, Callback2 callback) {
		subscription = new SubscriptionForServer(productId, purchaseToken);
		this.callback = callback;
	}

	public void submit() {
		ApiService apiService = ApiServiceHolder.getService();

		apiService.submitAndroidPayment(new RequestWrapper<>(subscription))
			.enqueue(new ApiCallback<User>() {
				@Override
				public void onFailure(String message) {
					AppLogger.error("Failed to submit payment info with: %s", message);
					callback.onFailure(message);
				}

				@Override
				public void onSuccess(ResponseWrapper<User> body) {
					// The user is set before onSuccess so the caller sees the updated user; get(0)
					// takes the first entry of the response.
					SessionManager.getInstance().setCurrentUser(body.get(0));
					AppLogger.error("Successfully submitted payment info.");
					callback.onSuccess();
				}
			});
	}
}
