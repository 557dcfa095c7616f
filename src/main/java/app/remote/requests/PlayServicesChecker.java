/*
 * Checks whether Google Play services are usable on the device and, when the user can fix the
 * error, shows the library's error dialog.
 */
package app.remote.requests;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.logging.AppLogger;

public class PlayServicesChecker {
	private Activity activity;

	public PlayServicesChecker ( Activity activity) {
		this.activity = activity;
	}

	public void checkPlayServices() {
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int playServicesResult = googleApiAvailability.isGooglePlayServicesAvailable(activity);
		if (playServicesResult == ConnectionResult.SUCCESS) {
			// Play services are available; nothing to resolve
		} else {
			if (GoogleApiAvailability.getInstance().isUserResolvableError(playServicesResult)) {
				// The dialog needs a live activity, so a null or finishing activity skips both the
				// dialog and the log line.
				if (activity != null && !activity.isFinishing()) {
					AppLogger.warn("Google Api Availability resolvable error: %d", playServicesResult);
					// 10123 is passed as the request code for the dialog.
					GoogleApiAvailability.getInstance().getErrorDialog(activity, playServicesResult, 10123).show();
				}
			} else {
				// Errors the user can't resolve are only logged; no dialog is shown.
				AppLogger.warn("Google Api Availability UNRESOLVABLE error: %d", playServicesResult);
			}
		}
	}
}
