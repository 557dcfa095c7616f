/*
 * Tells the server the parent is logging out, then clears the local session and data repository
 * and moves to the logged-out screen whatever the outcome. It uses Retrofit's Callback directly
 * instead of ApiCallback. As a result, a network failure and every HTTP response, error codes
 * included, lead to the same cleanup.
 */
package app.remote.requests;

import android.app.Activity;

import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.parent.view.signup.LoggedOutActivity;

import app.core.ApiServiceHolder;
import app.core.ParentDataRepository;
import app.core.SessionManager;
import app.logging.AppLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Parent requests to log out.
 */


public class LogoutRequest {

    /**
     * Starts LoggedOutActivity and is then finished; it is held until the call returns.
     */
    Activity activity;

    public LogoutRequest(Activity activity) {
        this.activity = activity;
    }

    /**
     * The current user and cached data are cleared before the new screen starts. The old activity
     * then finishes, so it is removed from the back stack.
     */
    private void clearSessionAndExit(){
        SessionManager.getInstance().setCurrentUser(null);
        ParentDataRepository.getInstance().clearAll();

        LoggedOutActivity.start(activity);
        activity.finish();
    }

    public void logout() {
        ApiServiceHolder.getService().logout().enqueue(new Callback<ResponseWrapper<ResponseWrapper.ObjectOrError>>() {

            @Override
            public void onFailure(Call<ResponseWrapper<ResponseWrapper.ObjectOrError>> call, Throwable t) {
                AppLogger.logException(t, "Logged out gave an error");
                clearSessionAndExit();
            }

            @Override
            public void onResponse(Call<ResponseWrapper<ResponseWrapper.ObjectOrError>> call, Response<ResponseWrapper<ResponseWrapper.ObjectOrError>> response) {
                // Only the HTTP status code is logged; the body is not read.
                AppLogger.log("Logged out gave %d", response.code());
                clearSessionAndExit();
            }
        });
    }
}
