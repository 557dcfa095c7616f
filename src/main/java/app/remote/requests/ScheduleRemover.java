/*
 * Deletes one apps schedule of a device and reports only the outcome to a Callback2. Both of its
 * methods are called without a null check.
 */
package app.remote.requests;

import com.tortenix.common.data.model.ResponseWrapper;

import app.core.ApiService;
import app.core.ApiServiceHolder;
import api.ApiCallback;
import app.logging.AppLogger;

public class ScheduleRemover {
	private Callback2 callback;
	private long deviceId;
	private long scheduleId;

	public ScheduleRemover( long deviceId, long scheduleId, Callback2 callback) {
		this.deviceId = deviceId;
		this.scheduleId = scheduleId;
		this.callback = callback;
	}

	/**
	 * Issues deleteAppsSchedule for the device and schedule. The response body is discarded; the
	 * callback only learns success or failure.
	 */
	public void submit() {
		ApiService apiService = ApiServiceHolder.getService();

		apiService.deleteAppsSchedule(
				deviceId,
				scheduleId
		).enqueue(new ApiCallback<ResponseWrapper.ObjectOrError>() {
			// Reached because ApiCallback routes errors through onError to this override. The
			// message is the server's error text or the "HTTP <code>" fallback.
			@Override
			public void onFailure(String message) {
				AppLogger.error("Failed to edit schedule with message: %s", message);
				callback.onFailure(message);
			}

			@Override
			public void onSuccess(ResponseWrapper<ResponseWrapper.ObjectOrError> body) {
				AppLogger.error("Edited schedule with success.");
				callback.onSuccess();
			}
		});
	}
}
