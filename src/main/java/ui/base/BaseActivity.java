/*
 * Base activity that keeps a toolbar title view in step with the activity title, hides the soft
 * keyboard on pause, and shows a rating dialog when a timer event arrives over EventBus. It
 * registers with the default EventBus in onResume and unregisters in onPause, so the subscriber
 * method receives events only while the activity is in the foreground. Every setContentView and
 * setTitle variant refreshes the toolbar_title view after the superclass call.
 */
package ui.base;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tortenix.parentapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.logging.AppLogger;
import rating.RatingDialogFragment;

public class BaseActivity extends FragmentActivity {
/*
##################################################
# Private methods
##################################################
*/

    private void updateToolbarTitle() {
        // Layouts without a toolbar_title view return null here, and the title text is then left
        // alone.
        TextView titleTv = findViewById(R.id.toolbar_title);
        if (titleTv != null) {
            titleTv.setText(getTitle());
        }
    }

    private void refreshTitle() {
        updateToolbarTitle();
    }

    /*
    ##################################################
    # Public methods
    ##################################################
    */

    public void hideKeyboard() {
        // With no focused view there is no window token to pass, so nothing is hidden.
        if(getCurrentFocus() != null) {
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /*
    ##################################################
    # Overridden methods from Activity
    ##################################################
    */

    @Override
    protected void onPause() {
        hideKeyboard();
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onRatingDialogTimerFinished(RatingDialogFragment.TimerFinished e) {
        // An activity that is finishing gets no dialog; otherwise a fresh fragment is shown under
        // the fixed tag each time the event arrives.
        if (isFinishing()) return;
        RatingDialogFragment newFragment = new RatingDialogFragment();
        newFragment.show(getSupportFragmentManager(), "rating_dialog");
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        RatingDialogFragment.onAppResumed();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The title lookup must follow the superclass call, because the toolbar view exists only
        // once the new layout is set.
        super.setContentView(layoutResID);
        refreshTitle();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        refreshTitle();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        refreshTitle();
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        updateToolbarTitle();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        updateToolbarTitle();
    }

    // Ignores a NullPointerException thrown when starting a Google Play activity
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (NullPointerException e) {
            // A null intent is treated as the Play Store package, so its exception is also
            // swallowed; any other package, or a null package, rethrows.
            String pack = intent == null ? "com.android.vending" : intent.getPackage();
            if (pack != null && pack.equals("com.android.vending")) {
                AppLogger.warn(e, "ignoring startActivityForResult. Bad Google Play.");
            } else {
                throw e;
            }
        }
    }

}
