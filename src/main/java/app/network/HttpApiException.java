package app.network;

import java.io.IOException;

/**
 * The server answered with a non-2xx status; the message is the one from the server's error body.
 */
public class HttpApiException extends IOException {

    private final int code;

    public HttpApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
