/*
 * Turns each finished Retrofit call into one success or one error callback. The final two-argument
 * onResponse counts a call as a success only when the status is 2xx, a body arrived and that body
 * has no error. Any other answer takes its message from the body's error, then from the JSON error
 * body, and falls back to "HTTP <code>"; it is logged with the request's method and path and goes
 * to onError. A transport failure is logged and goes to onError too. A canceled call reaches
 * neither.
 */
package api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tortenix.common.data.model.ResponseWrapper;

import app.logging.AppLogger;
import app.network.HttpApiException;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for the server's array envelope. A success reaches onSuccess / onResponse and a
 * failure reaches onError / onFailure: each of a pair calls the other, so a caller overrides whichever
 * name it uses. Canceled calls are ignored.
 */
public abstract class ApiCallback<T extends ResponseWrapper.ObjectOrError> implements Callback<ResponseWrapper<T>> {

    /**
     * One reader shared by all callbacks; it is only used to parse trees and is never
     * reconfigured.
     */
    private static final ObjectMapper ERROR_READER = new ObjectMapper();

    /**
     * Reentry guard for the paired names. If only onResponse(body) is overridden, the call reaches
     * the base onSuccess, which sets the flag and calls the override. If neither is overridden,
     * the base onResponse sees the flag and returns, so nothing runs.
     */
    private boolean inSuccess;
    private boolean inError;

    public void onSuccess(ResponseWrapper<T> body) {
        if (!inSuccess) {
            inSuccess = true;
            try {
                onResponse(body);
            } finally {
                inSuccess = false;
            }
        }
    }

    public void onResponse(ResponseWrapper<T> body) {
        if (!inSuccess) {
            inSuccess = true;
            try {
                onSuccess(body);
            } finally {
                inSuccess = false;
            }
        }
    }

    public void onError(String message) {
        if (!inError) {
            inError = true;
            try {
                onFailure(message);
            } finally {
                inError = false;
            }
        }
    }

    public void onFailure(String message) {
        if (!inError) {
            inError = true;
            try {
                onError(message);
            } finally {
                inError = false;
            }
        }
    }

    @Override
    public final void onResponse(Call<ResponseWrapper<T>> call, Response<ResponseWrapper<T>> response) {
        if (call.isCanceled()) {
            return;
        }
        ResponseWrapper<T> body = response.body();
        // A 2xx answer whose body carries an error is still treated as a failure.
        if (response.isSuccessful() && body != null && body.getError() == null) {
            onSuccess(body);
            return;
        }
        String message = null;
        if (body != null && body.getError() != null) {
            // This can be null, for example an error object without text on a 200, and the answer
            // then becomes "HTTP 200".
            message = body.getError().message;
        } else if (response.errorBody() != null) {
            // OkHttp's error body can be read only once, so it is read here and nowhere else.
            message = readErrorMessage(response.errorBody());
        }
        if (message == null) {
            message = "HTTP " + response.code();
        }
        AppLogger.warnWithThrowable(new HttpApiException(message), "%s %s", call.request().method(), call.request().url().encodedPath());
        onError(message);
    }

    @Override
    public final void onFailure(Call<ResponseWrapper<T>> call, Throwable t) {
        if (call.isCanceled()) {
            return;
        }
        AppLogger.warnWithThrowable(t, "%s %s failed", call.request().method(), call.request().url().encodedPath());
        // A throwable without a message is reported by its toString, which starts with its class
        // name.
        onError(t.getMessage() != null ? t.getMessage() : t.toString());
    }

    /** Reads `[{"error":{"code":..,"message":".."}}]` (or a bare object) as a plain tree. */
    private static String readErrorMessage(ResponseBody errorBody) {
        try {
            JsonNode node = ERROR_READER.readTree(errorBody.string());
            // An array answer uses its first element, and an empty array gives null. A missing
            // path or a non-text message, such as a number, also gives null.
            if (node != null && node.isArray()) {
                node = node.size() > 0 ? node.get(0) : null;
            }
            JsonNode message = node == null ? null : node.path("error").path("message");
            return message != null && message.isTextual() ? message.asText() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
