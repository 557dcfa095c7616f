/*
 * Callback for requests whose success carries no data; failure gets a message.
 */
package app.remote.requests;

public interface Callback2 {
	void onSuccess();
	void onFailure(String message);
}
