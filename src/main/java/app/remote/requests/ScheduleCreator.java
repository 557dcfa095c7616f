/*
 * Creates an app schedule for a device from a label, per-day flags, and start and end times, each
 * sent as a separate field through the shared ApiService. Only success or failure goes to the
 * Callback2; the response body is not used.
 */
package app.remote.requests;

import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.parent.data.model.ParentDynamicObject;

import app.core.ApiService;
import app.core.ApiServiceHolder;
import api.ApiCallback;
import app.logging.AppLogger;

public class ScheduleCreator {
	private Callback2 callback;
	private long deviceId;
	private String label;
	/**
	 * Needs at least seven entries: submit reads indexes 0 to 6, and a shorter array throws
	 * ArrayIndexOutOfBoundsException before any request is sent.
	 */
	private boolean[] daysEnabled;
	/**
	 * Hours and minutes are sent as given, with no range check.
	 */
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;

	public ScheduleCreator( long deviceId, String label, boolean[] daysEnabled, int startHour, int startMinute, int endHour, int endMinute, Callback2 callback) {
		this.deviceId = deviceId;
		this.label = label;
		this.daysEnabled = daysEnabled;
		this.startHour = startHour;
		this.startMinute = startMinute;
		this.endHour = endHour;
		this.endMinute = endMinute;
		this.callback = callback;
	}

	public void submit() {
		ApiService apiService = ApiServiceHolder.getService();

		apiService.createAppsSchedule(
				deviceId,
				label,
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
				endMinute
		).enqueue(new ApiCallback<ParentDynamicObject>() {
			@Override
			public void onFailure(String message) {
				AppLogger.error("Failed to add new schedule with message: %s", message);
				callback.onFailure(message);
			}

			@Override
			public void onSuccess(ResponseWrapper<ParentDynamicObject> body) {
				AppLogger.error("New schedule added with success.");
				callback.onSuccess();
			}
		});
	}
}
