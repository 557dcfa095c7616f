/*
 * Replaces every field of an existing schedule in one request, including its active flag, name,
 * days and times. Success or failure goes to a Callback2, and the response body is dropped.
 */
package app.remote.requests;

import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.parent.data.model.ParentDynamicObject;

import app.core.ApiService;
import app.core.ApiServiceHolder;
import api.ApiCallback;
import app.logging.AppLogger;

public class ScheduleUpdater {
	private Callback2 callback;
	private long deviceId;
	private long scheduleId;
	private String name;
	/**
	 * Read at indexes 0 to 6 in submit, so it needs at least seven entries or submit throws before
	 * any request is sent.
	 */
	private boolean[] daysEnabled;
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;
	/**
	 * Sent with the other fields, so every update also sets whether the schedule is active.
	 */
	private boolean enabled;

	public ScheduleUpdater(long deviceId, long scheduleId, String name, boolean[] daysEnabled, int startHour, int startMinute, int endHour, int endMinute, boolean enabled, Callback2 callback) {
		this.deviceId = deviceId;
		this.scheduleId = scheduleId;
		this.name = name;
		this.daysEnabled = daysEnabled;
		this.startHour = startHour;
		this.startMinute = startMinute;
		this.endHour = endHour;
		this.endMinute = endMinute;
		this.enabled = enabled;
		this.callback = callback;
	}

	public void submit() {
		ApiService apiService = ApiServiceHolder.getService();

		apiService.updateAppsSchedule(
				deviceId,
				scheduleId,
				name,
				daysEnabled[0],
				daysEnabled[1],
				daysEnabled[2],
				daysEnabled[3],
				daysEnabled[4],
				daysEnabled[5],
				daysEnabled[6],
				startHour,
				startMinute,
				endHour,
				endMinute,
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
