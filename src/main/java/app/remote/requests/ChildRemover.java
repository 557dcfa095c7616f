/*
 * Deletes one child by id through the shared ApiService and reports the outcome through a
 * Callback2.
 */
package app.remote.requests;

import com.tortenix.common.data.model.ResponseWrapper;

import app.core.ApiService;
import app.core.ApiServiceHolder;
import api.ApiCallback;
import app.logging.AppLogger;

public class ChildRemover {
	private long childId;
	private Callback2 callback;

	public ChildRemover( long childId, Callback2 callback) {
		this.childId = childId;
		this.callback = callback;
	}

	public void submit() {
		ApiService apiService = ApiServiceHolder.getService();

		apiService.deleteChild(
				childId
		).enqueue(new ApiCallback<ResponseWrapper.ObjectOrError>() {
			@Override
			public void onFailure(String message) {
				AppLogger.error("Failed to remove child with %s", message);
				callback.onFailure(message);
			}

			@Override
			public void onSuccess(ResponseWrapper<ResponseWrapper.ObjectOrError> body) {
				AppLogger.error("Successfully removed child");
				// The response body is ignored; success only tells the caller that the delete call
				// succeeded.
				callback.onSuccess();
			}
		});
	}
}
