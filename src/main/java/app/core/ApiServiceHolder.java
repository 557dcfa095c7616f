package app.core;

import com.tortenix.parent.TorteNixApplication;

import org.greenrobot.eventbus.Subscribe;

import net.api.ApiClient;

/**
 * Holds a singleton of {@link ApiService} and listens to session changes
 * to replace the reference with a different instance with the appropriate
 * type
 */
public class ApiServiceHolder {


    private static ApiServiceHolder instance;
    private ApiService service;

    /**
     * Instantiates the holder and subscribes for session changes
     */
    public ApiServiceHolder() {
        initService();

        // Registered after initService, so onSessionChanged never runs before service has been set
        // once.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    /**
     * Creates an instance of {@link ApiService} depending on the current
     * login status
     */
    private void initService() {
        if (SessionManager.getInstance().isLoggedIn()) {
            // isLoggedIn guarantees getCurrentUser() is non-null here, so reading token cannot hit
            // a null user.
            service = ApiClient.createWithToken(
                    TorteNixApplication.instance,
                    ApiService.class,
                    SessionManager.getInstance().getCurrentUser().token);
        } else {
            service = ApiClient.create(
                    TorteNixApplication.instance,
                    ApiService.class);
        }
    }

    /**
     * Returns an instance of {@link ApiService}, either a logged in or
     * a logged out instance depending on the current logging in state
     *
     * @return service instance
     */
    public synchronized static ApiService getService() {
        if (instance == null) {
            instance = new ApiServiceHolder();
        }

        // Returns the service as of this call. A session change replaces it, so a caller keeping
        // an older reference keeps the old token, or the lack of one.
        return instance.service;
    }

    @Subscribe(priority = 10)
    public void onSessionChanged(SessionManager.SessionChangedEvent event) {
        // Also runs on logout, when the user is null and the client without a token is built.
        initService();
    }
}
