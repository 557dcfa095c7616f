package app.remote.requests;

import com.tortenix.common.data.model.DynamicObject;
import com.tortenix.common.data.model.ResponseWrapper;

import app.core.ApiService;
import app.core.ApiServiceHolder;
import api.ApiCallback;
import app.logging.AppLogger;

public class DevicePreferencesUpdater {
	private long deviceId;
	private long profileId;
	private ApiCallback<DynamicObject> callback;
	private boolean includeHidden;

	/**
	 * Private so that instances come only from the builder.
	 */
	private DevicePreferencesUpdater(long deviceId, long profileId, boolean includeHidden, ApiCallback<DynamicObject> callback) {
		this.deviceId = deviceId;
		this.profileId = profileId;
		this.callback = callback;
		this.includeHidden = includeHidden;
	}

	public void update() {
		ApiService apiService = ApiServiceHolder.getService();

		// The request goes through updateDevicePreferences. The whole response wrapper is passed
		// to the caller.
		apiService.updateDevicePreferences(deviceId, profileId, includeHidden).enqueue(new ApiCallback<DynamicObject>() {
			@Override
			public void onFailure(String message) {
				AppLogger.error("Failed to retrieve device preferences with %s", message);
				callback.onFailure(message);
			}

			@Override
			public void onSuccess(ResponseWrapper<DynamicObject> body) {
				AppLogger.error("Retrieved device preferences with success.");
				callback.onSuccess(body);
			}
		});
	}

	public static class DevicePreferencesUpdaterBuilder {
		private long deviceId;
		private long profileId;
		/**
		 * Defaults to false unless setIncludeHidden is called.
		 */
		private boolean includeHidden;

		public DevicePreferencesUpdaterBuilder(long deviceId, long profileId) {
			this.deviceId = deviceId;
			this.profileId = profileId;
		}

		/**
		 * Values are copied when build is called, so later setter calls do not change updaters
		 * that were already built.
		 */
		public DevicePreferencesUpdater build(ApiCallback<DynamicObject> callback) {
			return new DevicePreferencesUpdater(deviceId, profileId, this.includeHidden, callback);
		}

		public DevicePreferencesUpdaterBuilder setIncludeHidden(boolean includeHidden) {
			this.includeHidden = includeHidden;
			return this;
		}
	}
}
