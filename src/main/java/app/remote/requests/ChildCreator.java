/*
 * Sends a create-child request through the shared ApiService and passes the result to the caller's
 * ApiCallback. The constructor only stores the values; nothing is sent until submit, which logs
 * the outcome first.
 */
package app.remote.requests;

import com.tortenix.common.data.model.Child;
import com.tortenix.common.data.model.ResponseWrapper;

import java.util.Date;

import app.core.ApiService;
import app.core.ApiServiceHolder;
import api.ApiCallback;
import app.logging.AppLogger;

public class ChildCreator {
	private String name;
	private Date birthDate;
	private String timezone;
	private ApiCallback<Child> callback;

	public ChildCreator( String name, Date birthDate, String timezone, ApiCallback<Child> callback) {
		this.name = name;
		this.birthDate = birthDate;
		this.timezone = timezone;
		this.callback = callback;
	}

	/**
	 * The name, birth date and timezone are sent as given, with no null or format checks.
	 */
	public void submit() {
		ApiService apiService = ApiServiceHolder.getService();

		apiService.createChild(
				name,
				birthDate,
				timezone
		).enqueue(new ApiCallback<Child>() {
			@Override
			public void onFailure(String message) {
				AppLogger.error("Failed to create child with %s", message);
				callback.onFailure(message);
			}

			@Override
			public void onSuccess(ResponseWrapper<Child> body) {
				AppLogger.error("Successfully created child");
				// The whole response wrapper is handed on unchanged, not just the created child.
				callback.onSuccess(body);
			}
		});
	}
}
