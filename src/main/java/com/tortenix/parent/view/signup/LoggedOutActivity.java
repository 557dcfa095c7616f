/*
 * Entry screen for a signed-out user, with login, sign-up and learn-more buttons, which may
 * forward itself onward on creation. With a stored session it fetches the current user, then
 * settings, and opens the main screen or the payment screen depending on the user's paid flag.
 * Without a session it loads settings and, on success, starts the purchase handler inherited from
 * SubscriptionActivity. Extras from the launching intent are carried in this screen's intent and
 * passed to whichever screen comes next. This screen ignores the base class's plan and progress
 * callbacks.
 */
package com.tortenix.parent.view.signup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.tortenix.parent.data.model.billing.Subscription;
import com.tortenix.parent.view.main.MainActivity;
import com.tortenix.parentapp.R;

import app.billing.SubscriptionActivity;
import app.core.SessionManager;

import app.remote.requests.Callback2;
import app.remote.requests.GetCurrentUserRequest;
import app.remote.requests.LoadSettingsRequest;

public class LoggedOutActivity extends SubscriptionActivity {

    /**
     * Clear-task plus new-task makes this the only activity in a fresh task, so screens below it
     * are dropped. Extras from continueWith, when given, are copied in so continueToMain can pass
     * them on through getIntent().
     */
    public static Intent createIntent(Context c, Intent continueWith) {
        Intent intent = new Intent(c, LoggedOutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (continueWith != null) {
            intent.putExtras(continueWith);
        }
        return intent;
    }

    /**
     * The base class calls these four hooks, but this screen shows no plans, purchase status or
     * progress of its own, so each one does nothing.
     */
    @Override
    public void onSubscriptionsLoaded(Subscription quarterly, Subscription yearly) {
        /* NOP */
    }

    @Override
    public void showPurchaseStatus(boolean isPurchaseSuccess, Subscription subscription) {
        /* NOP */
    }

    @Override
    public void showProgress() {
        /* NOP */
    }

    @Override
    public void hideProgress() {
        /* NOP */
    }

    public static void start(Activity from) {
        from.startActivity(createIntent(from, null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logged_out);
        setTitle(R.string.welcome);

        // This check runs on every creation, so a recreated activity sends the user and settings
        // requests again.
        if (SessionManager.getInstance().isLoggedIn()) {
            showLoadingSplash();
            GetCurrentUserRequest getCurrentUserRequest = new GetCurrentUserRequest(new Callback2() {
                @Override
                public void onSuccess() {
                    hideLoadingSplash();
                    continueWithSettings();
                }

                @Override
                public void onFailure(String errorStatus) {
                    hideLoadingSplash();
                    // A failed user fetch only adds this toast; routing continues exactly as it
                    // does after success.
                    Toast.makeText(LoggedOutActivity.this, errorStatus, Toast.LENGTH_LONG).show();
                    continueWithSettings();
                }
            });
            getCurrentUserRequest.getCurrentUser();
        } else {
            // Without a session only settings are loaded, and the splash hides whichever way the
            // request ends.
            loadSettingsAndInitPurchase();
        }

        // The buttons get their listeners even while the splash is showing.
        findViewById(R.id.login).setOnClickListener(this::onLoginClick);
        findViewById(R.id.signup).setOnClickListener(this::onSignupClick);
        findViewById(R.id.learn_more).setOnClickListener(this::onLearnMoreClick);
    }

    private void onLoginClick(View view) {
        LoginActivity.start(this);
    }

    private void onSignupClick(View view) {
        SignupStep1Activity.start(this);
    }

    private void onLearnMoreClick(View view) {
        openLearnMore();
    }

    private void loadSettingsAndInitPurchase() {
        showLoadingSplash();

        LoadSettingsRequest loadSettingsRequest =
                new LoadSettingsRequest(new Callback2() {
                    @Override
                    public void onSuccess() {
                        hideLoadingSplash();

                        // The purchase handler starts only after settings arrive; after a failure
                        // only the toast appears, and nothing retries.
                        initPurchaseHandler();
                    }

                    @Override
                    public void onFailure(String errorStatus) {
                        hideLoadingSplash();
                        Toast.makeText(LoggedOutActivity.this, errorStatus, Toast.LENGTH_LONG).show();
                    }
                });

        loadSettingsRequest.loadSettings();
    }

    private void openLearnMore() {
        LearnMoreActivity.start(this);
    }

    /**
     * Settings live in memory only, so a stored session loads them too before the purchase screen
     * picks Stripe or Play from them. The route follows whatever the answer.
     */
    private void continueWithSettings() {
        new LoadSettingsRequest(new Callback2() {
            @Override
            public void onSuccess() {
                continueToMain();
            }

            @Override
            public void onFailure(String errorStatus) {
                continueToMain();
            }
        }).loadSettings();
    }

    /**
     * The paid flag comes from the session's current user. getIntent() is this screen's own
     * intent, so the extras copied in by createIntent reach the next screen.
     */
    private void continueToMain() {
        if (SessionManager.getInstance().getCurrentUser().isPaid()) {
            MainActivity.start(this, getIntent());
        } else {
            PaymentActivity.startWithExtras(this, getIntent());
        }
    }

    private void hideLoadingSplash() {
        findViewById(R.id.loading_splash).setVisibility(View.GONE);
    }

    private void showLoadingSplash() {
        findViewById(R.id.loading_splash).setVisibility(View.VISIBLE);
    }
}
