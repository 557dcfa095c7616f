package app.remote.requests;

import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.parent.data.model.ParentDynamicObject;

import app.core.ApiService;
import app.core.ApiServiceHolder;
import api.ApiCallback;
import app.logging.AppLogger;

public class ScheduleStatusEditor {
	private Callback2 callback;
	private long scheduleId;
	private long profileId;
	private boolean enabled;

	public ScheduleStatusEditor(long scheduleId, long profileId, boolean enabled, Callback2 callback) {
		this.scheduleId = scheduleId;
		this.profileId = profileId;
		this.enabled = enabled;
		this.callback = callback;
	}

	/**
	 * Sends only the active flag for the schedule and profile; other schedule fields are not sent.
	 * The response body is discarded.
	 */
	public void submit() {
		ApiService apiService = ApiServiceHolder.getService();

		apiService.setAppScheduleActive(
				scheduleId,
				profileId,
				enabled
		).enqueue(new ApiCallback<ParentDynamicObject>() {
			@Override
			public void onFailure(String message) {
				AppLogger.error("Failed to edit schedule with message: %s", message);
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
