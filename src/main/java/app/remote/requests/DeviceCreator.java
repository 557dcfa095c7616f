/*
 * Creates a device for a child through the shared ApiService and passes the response body or
 * failure message to the caller's ApiCallback. The constructor only stores the values; submit
 * sends them and logs each outcome before the caller is told.
 */
package app.remote.requests;

import com.tortenix.common.data.model.Device;
import com.tortenix.common.data.model.ResponseWrapper;

import app.core.ApiService;
import app.core.ApiServiceHolder;
import api.ApiCallback;
import app.logging.AppLogger;

public class DeviceCreator {
	private long childId;
	private String deviceName;
	private boolean enableFenteVel;
	private ApiCallback<Device> callback;

	public DeviceCreator( long childId, String deviceName, boolean enableFenteVel, ApiCallback<Device> callback) {
		this.childId = childId;
		this.deviceName = deviceName;
		this.enableFenteVel = enableFenteVel;
		this.callback = callback;
	}

	/**
	 * The child id, device name and FenteVel flag are sent as given, with no checks.
	 */
	public void submit() {
		ApiService apiService = ApiServiceHolder.getService();

		apiService.createDevice(
				childId,
				deviceName,
				enableFenteVel
		).enqueue(new ApiCallback<Device>() {
			@Override
			public void onFailure(String message) {
				AppLogger.error("Failed to create device with %s", message);
				callback.onFailure(message);
			}

			@Override
			public void onSuccess(ResponseWrapper<Device> body) {
				AppLogger.error("Successfully created device");
				// The full response wrapper goes back to the caller, which picks the device out of
				// it.
				callback.onSuccess(body);
			}
		});
	}
}
