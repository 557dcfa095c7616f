/*
 * Fetches the app schedules of one device and hands the whole response wrapper, or the failure
 * message, to the caller's ApiCallback.
 */
package app.remote.requests;

import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.parent.data.model.ParentDynamicObject;

import app.core.ApiService;
import app.core.ApiServiceHolder;
import api.ApiCallback;
import app.logging.AppLogger;

public class ScheduleFetcher {
	private ApiCallback<ParentDynamicObject> callback;
	private long deviceId;

	public ScheduleFetcher(long deviceId, ApiCallback<ParentDynamicObject> callback) {
		this.deviceId = deviceId;
		this.callback = callback;
	}

	public void fetch() {
		ApiService apiService = ApiServiceHolder.getService();

		apiService.getAppsSchedules(
				deviceId
		).enqueue(new ApiCallback<ParentDynamicObject>() {
			@Override
			public void onFailure(String message) {
				AppLogger.error("Failed to retrieve schedule with %s", message);
				callback.onFailure(message);
			}

			@Override
			public void onSuccess(ResponseWrapper<ParentDynamicObject> body) {
				AppLogger.error("Retrieved schedule with success.");
				// The body is passed on unchanged; nothing is parsed here.
				callback.onSuccess(body);
			}
		});
	}
}
