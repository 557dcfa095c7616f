/*
 * Sends a rating, feedback text and whether the user will write a review to the server. It also
 * logs a Firebase Analytics "rating" event holding the rating and feedback. There is no listener,
 * and the server result is only logged, so callers cannot tell whether the report was stored.
 */
package app.remote.requests;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.parent.TorteNixApplication;

import app.core.ApiServiceHolder;
import app.logging.AppLogger;

import api.ApiCallback;

public class ReportRatingRequest {

    private int rating;
    private String feedback;
    /**
     * A boxed Boolean, so it can hold null, and it is sent to the server as given.
     */
    private Boolean willWriteReview;

    public ReportRatingRequest(int rating, String feedback, Boolean willWriteReview) {
        this.rating = rating;
        this.feedback = feedback;
        this.willWriteReview = willWriteReview;
    }

    public void reportRating() {
        // Both callbacks only log, so nothing is reported back to the caller.
        ApiServiceHolder.getService().createProductReview(rating, feedback, willWriteReview).enqueue(new ApiCallback<ResponseWrapper.ObjectOrError>() {
            @Override
            public void onError(String message) {
                AppLogger.log("Failed to report rating.");
            }

            @Override
            public void onSuccess(ResponseWrapper<ResponseWrapper.ObjectOrError> object) {
                AppLogger.log("Reported rating succesfully.");
            }

        });


        // The analytics event is sent right after enqueuing, whatever the server outcome.
        // willWriteReview is not included in it.
        Bundle bundle = new Bundle();
        bundle.putInt("rating", rating);
        bundle.putString("feedback", feedback);
        FirebaseAnalytics.getInstance(TorteNixApplication.instance).logEvent("rating", bundle);

    }
}
