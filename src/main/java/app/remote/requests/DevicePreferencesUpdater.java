/*
 * Sends one device-preferences update for a child's device and passes the outcome to the caller's
 * callback. The builder collects the child id, device id and wifi-only flag, build adds the
 * callback, and update enqueues the request and forwards the result.
 */
package app.remote.requests;

import com.tortenix.common.data.model.DynamicObject;
import com.tortenix.common.data.model.ResponseWrapper;

import app.core.ApiService;
import app.core.ApiServiceHolder;
import api.ApiCallback;
import app.logging.AppLogger;

public class DevicePreferencesUpdater {
	private long childId;
	private long deviceId;
	private ApiCallback<DynamicObject> callback;
	private boolean uploadAttachmentsWifiOnly;

	/**
	 * Private so that instances come only from the builder.
	 */
	private DevicePreferencesUpdater(long childId, long deviceId, boolean uploadAttachmentsWifiOnly, ApiCallback<DynamicObject> callback) {
		this.childId = childId;
		this.deviceId = deviceId;
		this.callback = callback;
		this.uploadAttachmentsWifiOnly = uploadAttachmentsWifiOnly;
	}

	public void update() {
		ApiService apiService = ApiServiceHolder.getService();

		// The request goes through updateDevicePreferences. The whole response wrapper is passed
		// to the caller.
		apiService.updateDevicePreferences(childId, deviceId, uploadAttachmentsWifiOnly).enqueue(new ApiCallback<DynamicObject>() {
			// Overriding onFailure(String) is enough, because ApiCallback reports errors through
			// onError, which calls this override.
			@Override
			public void onFailure(String message) {
				AppLogger.error("Failed to retrieve device preferences with %s", message);
				// The caller's callback is used without a null check, so build needs a non-null
				// one. If it overrides onError instead, the base onFailure forwards there.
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
		private long childId;
		private long deviceId;
		/**
		 * Defaults to false unless setUploadAttachmentsWifiOnly is called.
		 */
		private boolean uploadAttachmentsWifiOnly;

		public DevicePreferencesUpdaterBuilder(long childId, long deviceId) {
			this.childId = childId;
			this.deviceId = deviceId;
		}

		/**
		 * Values are copied when build is called, so later setter calls do not change updaters
		 * that were already built.
		 */
		public DevicePreferencesUpdater build(ApiCallback<DynamicObject> callback) {
			// Each build makes an independent updater, so one builder can serve several callbacks.
			return new DevicePreferencesUpdater(childId, deviceId, this.uploadAttachmentsWifiOnly, callback);
		}

		public DevicePreferencesUpdaterBuilder setUploadAttachmentsWifiOnly(boolean uploadAttachmentsWifiOnly) {
			this.uploadAttachmentsWifiOnly = uploadAttachmentsWifiOnly;
			return this;
		}
	}
}
