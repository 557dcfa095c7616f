/*
 * Turns one schedule of a device on or off through the shared ApiService and reports only success
 * or failure to a Callback2.
 */
package app.remote.requests;

import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.parent.data.model.ParentDynamicObject;

import app.core.ApiService;
import app.core.ApiServiceHolder;
import api.ApiCallback;
import app.logging.AppLogger;

public class ScheduleStatusEditor {
	private Callback2 callback;
	private long deviceId;
	/**
	 * Identifies the schedule within the device; both ids are sent without checks.
	 */
	private long scheduleId;
	private boolean enabled;

	public ScheduleStatusEditor(long deviceId, long scheduleId, boolean enabled, Callback2 callback) {
		this.deviceId = deviceId;
		this.scheduleId = scheduleId;
		this.enabled = enabled;
		this.callback = callback;
	}

	/**
	 * Sends only the active flag for the device and schedule; other schedule fields are not sent.
	 * The response body is discarded.
	 */
	public void submit() {
		ApiService apiService = ApiServiceHolder.getService();

		apiService.setAppScheduleActive(
				deviceId,
				scheduleId,
				enabled
		).enqueue(new ApiCallback<ParentDynamicObject>() {
			@Override
			public void onFailure(String message) {
				AppLogger.error("Failed to edit schedule with message: %s", message);
				// The failure message is logged and then handed to the caller unchanged.
				callback.onFailure(message);
			}

			@Override
			public void onSuccess(ResponseWrapper<ParentDynamicObject> body) {
				AppLogger.error("Edited schedule with success.");
				callback.onSuccess();
			}
		});
	}
}
