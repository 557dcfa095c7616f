/*
 * Keeps one static timer and one stored "asked" flag. onAppResumed rearms the timer while the flag
 * is unset, and either button sets the flag, so the timer is never armed again. Sending needs at
 * least one star.
 */
package rating;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.tortenix.parent.TorteNixApplication;
import com.tortenix.parentapp.R;

import org.greenrobot.eventbus.EventBus;

import app.core.SessionManager;
import app.remote.requests.ReportRatingRequest;

/**
 * Asks a logged-in parent, once, to rate the app. Every resumed screen calls onAppResumed, which
 * (re)starts a timer; when the parent has stayed on a screen for RATING_DELAY_MS, TimerFinished is
 * posted and the screen in front (BaseActivity) shows this dialog. The stars and the feedback go
 * to the server through ReportRatingRequest.
 */
public class RatingDialogFragment extends DialogFragment {

    /** Posted on the event bus when the timer runs out. */
    public static class TimerFinished {
    }

    /**
     * Five minutes: 5 × 60 × 1000 = 300000 ms.
     */
    public static final long RATING_DELAY_MS = 5 * 60 * 1000L;

    /**
     * A single shared runnable, so that removeCallbacks can cancel a pending post before a new one
     * is made.
     */
    private static final Runnable TIMER = () -> EventBus.getDefault().post(new TimerFinished());
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static SharedPreferences preferences() {
        return TorteNixApplication.instance.getSharedPreferences("rating", Context.MODE_PRIVATE);
    }

    public static void onAppResumed() {
        // Cancelling first means each resume restarts the five minutes instead of adding a second
        // timer. A logged-out parent, or one already asked, is left with no timer at all.
        handler.removeCallbacks(TIMER);
        if (SessionManager.getInstance().isLoggedIn() && !preferences().getBoolean("asked", false)) {
            handler.postDelayed(TIMER, RATING_DELAY_MS);
        }
    }

    private void answered() {
        // Both buttons come through here, so "later" also stops every future prompt. apply writes
        // the flag in the background.
        preferences().edit().putBoolean("asked", true).apply();
        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_rating, container, false);
        RatingBar stars = root.findViewById(R.id.rating_stars);
        EditText feedback = root.findViewById(R.id.rating_feedback);

        root.findViewById(R.id.rating_send).setOnClickListener(v -> {
            // The bar's float value is rounded. For example, 2.5 becomes 3, and 0.4 becomes 0,
            // which is refused just below.
            int rating = Math.round(stars.getRating());
            if (rating < 1) {
                Toast.makeText(getActivity(), R.string.rating_choose_stars, Toast.LENGTH_LONG).show();
                return;
            }
            // The feedback may be empty; it is sent as typed, along with the rounded stars.
            new ReportRatingRequest(rating, feedback.getText().toString(), null).reportRating();
            Toast.makeText(getActivity(), R.string.rating_thanks, Toast.LENGTH_LONG).show();
            answered();
        });
        root.findViewById(R.id.rating_later).setOnClickListener(v -> answered());
        return root;
    }
}
