/*
 * Keeps the user id in Firebase Analytics and Crashlytics in step with the session: the current
 * user's numeric id as a string when logged in, cleared otherwise.
 */
package app.remote.requests;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tortenix.parent.TorteNixApplication;

import app.core.SessionManager;

public class AnalyticsUserTracker {
	public void syncUserIdentity() {
		if(SessionManager.getInstance().isLoggedIn()) {
			FirebaseAnalytics.getInstance(TorteNixApplication.instance)
				.setUserId(String.valueOf(SessionManager.getInstance().getCurrentUser().id));
			FirebaseCrashlytics.getInstance()
				.setUserId(String.valueOf(SessionManager.getInstance().getCurrentUser().id));
		} else {
			// When logged out, Analytics is cleared with null and Crashlytics with an empty
			// string.
			FirebaseAnalytics.getInstance(TorteNixApplication.instance)
				.setUserId(null);
			FirebaseCrashlytics.getInstance()
				.setUserId("");
		}
	}
}
