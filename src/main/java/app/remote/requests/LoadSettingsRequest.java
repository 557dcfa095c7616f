package app.remote.requests;

import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.common.data.model.Settings;

import app.core.ApiServiceHolder;
import app.core.SessionManager;
import app.logging.AppLogger;

import api.ApiCallback;

public class LoadSettingsRequest {

    Callback2 listener;

    public LoadSettingsRequest(Callback2 listener) {
        this.listener = listener;
    }

    public void loadSettings() {
        ApiServiceHolder.getService().getAndroidSettings().enqueue(new ApiCallback<Settings>() {

            @Override
            public void onError(String message) {
                // Only the fixed text is logged; the server message goes to the listener.
                AppLogger.logError("Error fetching settings");
                listener.onFailure(message);
            }

            @Override
            public void onSuccess(ResponseWrapper<Settings> listWrapper) {
                // Only the first element is read. A non-null settings object is stored in the
                // session before the listener hears of success; a missing one is an error.
                Settings settings = listWrapper.isEmpty() ? null : listWrapper.get(0);
                AppLogger.log("Settings loaded: %s", settings);
                if (settings != null){
                    SessionManager.getInstance().setSettings(settings);
                    listener.onSuccess();
                } else {
                    onError("Error fetching settings");
                }
            }
        });
    }
}
