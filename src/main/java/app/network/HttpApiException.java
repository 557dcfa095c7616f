/*
 * An IOException subtype that adds nothing beyond its message; ApiCallback creates one to log a
 * rejected request.
 */
package app.network;

import java.io.IOException;

/**
 * The server answered with a non-2xx status; the message is the one from the server's error body.
 */
public class HttpApiException extends IOException {

    public HttpApiException(String message) {
        super(message);
    }
}
