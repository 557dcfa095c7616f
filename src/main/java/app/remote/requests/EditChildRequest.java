/*
 * Sends a child's new name, birth date and timezone to the server under the given child id, then
 * relays the result to the caller's ApiCallback. Each outcome is logged first. On success the
 * caller receives the whole response wrapper, and on error the message; no session state changes.
 */
package app.remote.requests;

import com.tortenix.common.data.model.Child;
import com.tortenix.common.data.model.ResponseWrapper;

import java.util.Date;

import app.core.ApiServiceHolder;
import app.logging.AppLogger;

import api.ApiCallback;

public class EditChildRequest {

    private long childId;
    private String name;
    private Date birthDate;
    private String timezone;
    /**
     * The caller's callback, invoked from inside the request's own callback after logging.
     */
    private ApiCallback<Child> listener;

    public EditChildRequest(long childId, String name, Date birthDate, String timezone, ApiCallback<Child> listener) {
        this.childId = childId;
        this.name = name;
        this.birthDate = birthDate;
        this.timezone = timezone;
        this.listener = listener;
    }

    public void editChild() {
        ApiServiceHolder.getService().updateChild(childId, name, birthDate, timezone).enqueue(new ApiCallback<Child>() {
            @Override
            public void onError(String message) {
                AppLogger.log("Failed to edit child with %s", message);
                listener.onError(message);
            }

            @Override
            public void onSuccess(ResponseWrapper<Child> child) {
                AppLogger.log("Successfully edited child");
                listener.onSuccess(child);
            }

        });
    }
}
