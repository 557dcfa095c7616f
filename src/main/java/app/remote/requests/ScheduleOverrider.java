/*
 * Overrides a device's app status for a duration. Before sending, it turns the boolean into the
 * string enabled or disabled and the duration into either a number or a keyword.
 */
package app.remote.requests;

import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.parent.data.model.ParentDynamicObject;

import app.core.ApiService;
import app.core.ApiServiceHolder;
import api.ApiCallback;
import app.logging.AppLogger;

public class ScheduleOverrider {
	private ApiCallback<ParentDynamicObject> callback;
	private long deviceId;
	private String state;
	/**
	 * Declared as Object because it holds either a String keyword or a boxed Integer; the API gets
	 * whichever was chosen.
	 */
	private Object durationValue;

	public ScheduleOverrider(long deviceId, boolean enabled, int duration, ApiCallback<ParentDynamicObject> callback) {
		this.deviceId = deviceId;
		// Any other duration, such as 30, is sent as the number itself; for example, true with -20
		// sends enabled and indefinitely.
		this.state = enabled ? "enabled" : "disabled";

		// -10 and -20 are special durations sent as keywords instead of numbers
		if(duration == -10)
			durationValue = "next_schedule";
		else if(duration == -20)
			durationValue = "indefinitely";
		else
			durationValue = duration;
		this.callback = callback;
	}

	public void submit() {
		ApiService apiService = ApiServiceHolder.getService();

		apiService.overrideAppsStatus(
				deviceId,
				state,
				durationValue
		).enqueue(new ApiCallback<ParentDynamicObject>() {
			@Override
			public void onFailure(String message) {
				AppLogger.error("Failed to override schedule with %s", message);
				callback.onFailure(message);
			}

			@Override
			public void onSuccess(ResponseWrapper<ParentDynamicObject> body) {
				AppLogger.error("Overrode schedule with success.");
				callback.onSuccess(body);
			}
		});
	}
}
