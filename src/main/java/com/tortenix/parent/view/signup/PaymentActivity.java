/*
 * Payment screen for a signed-in user who hasn't paid. onCreate starts the inherited purchase
 * handler and checks the session user at once, and each resume fetches the user again. A paid user
 * goes on to the main screen; otherwise a reason text is chosen from the user's payment state.
 * When the base class reports loaded plans, the screen stores them, shows the price text and
 * enables the purchase button. The save checkbox chooses between the quarterly and yearly plan,
 * both for the price shown and for the product bought. A successful purchase goes to
 * verifyPurchase and is logged as an analytics event.
 */
package com.tortenix.parent.view.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tortenix.common.data.model.PaymentState;
import com.tortenix.common.data.model.User;
import com.tortenix.parent.data.model.billing.Subscription;
import com.tortenix.parent.view.main.MainActivity;
import com.tortenix.parentapp.R;

import app.billing.SubscriptionActivity;
import app.core.SessionManager;

import app.remote.requests.Callback2;
import app.remote.requests.GetCurrentUserRequest;

public class PaymentActivity extends SubscriptionActivity {

    private TextView paymentReasonView;
    private TextView autoRenewView;
    private CheckedTextView saveCheckbox;
    private Button purchaseButton;

    /**
     * Both stay null until onSubscriptionsLoaded runs, and either one can still be null
     * afterwards.
     */
    private Subscription quarterlySubscription;
    private Subscription yearlySubscription;

    /**
     * A null state, or any state other than the four listed, gets the failed-renewal text.
     */
    private int reasonResourceFor(PaymentState state) {
        int res = R.string.payment_error_failed_renewal;
        if (state != null) {
            switch (state) {
                case UNPAID:
                    res = R.string.payment_error_unpaid;
                    break;
                case FAILED_INITIAL_CHARGE:
                    res = R.string.payment_error_failed_initial_charge;
                    break;
                case GRACE_PERIOD:
                    res = R.string.payment_error_grace_period;
                    break;
                case EXPIRED_MEMBER_CARD:
                    res = R.string.payment_error_expired_member_card;
                    break;
            }
        }

        return res;
    }

    /**
     * Picks yearly when save is checked and quarterly otherwise. If the chosen plan or its item
     * details are missing it returns an empty string and does not fall back to the other plan.
     */
    private String getSelectedProductId() {
        if (isSaveChecked()) {
            if (yearlySubscription != null && yearlySubscription.itemDetails != null) {
                return yearlySubscription.itemDetails.productId;
            }
        } else {
            if (quarterlySubscription != null && quarterlySubscription.itemDetails != null) {
                return quarterlySubscription.itemDetails.productId;
            }
        }
        return "";
    }

    /**
     * The null check lets this run before onCreate has looked up the checkbox view.
     */
    private boolean isSaveChecked() {
        return saveCheckbox != null && saveCheckbox.isChecked();
    }

    private void onPurchaseClick(View v) {
        startPurchase(getSelectedProductId());
    }

    /**
     * The click flips the check state here; the price text is then rebuilt to match the new plan.
     */
    private void onSaveCheckboxClick(View v) {
        ((CheckedTextView) v).toggle();
        updateRenewText();
    }

    private void openMain() {
        MainActivity.start(this, getIntent());
    }

    /**
     * Reads the session's current user; this runs once from onCreate and again after each refresh,
     * whether the refresh succeeded or failed.
     */
    private void routeAfterLoad() {
        User u = SessionManager.getInstance().getCurrentUser();
        if (u.isPaid()) {
            openMain();
        } else {
            showPaymentReason(u.paymentState);
        }
    }

    /**
     * The progress view stays up until the request answers. After a failure the error is shown,
     * and routing still uses the session's current user.
     */
    private void refreshUser() {
        showProgress();
        GetCurrentUserRequest getCurrentUserRequest = new GetCurrentUserRequest(new Callback2() {
            @Override
            public void onSuccess() {
                hideProgress();
                routeAfterLoad();
            }

            @Override
            public void onFailure(String errorStatus) {
                Toast.makeText(PaymentActivity.this, errorStatus, Toast.LENGTH_LONG).show();
                hideProgress();
                routeAfterLoad();
            }
        });
        getCurrentUserRequest.getCurrentUser();
    }

    private void showPaymentReason(PaymentState state) {
        int res = reasonResourceFor(state);

        paymentReasonView.setText(res);
    }

    public static void start(Activity from) {
        startWithExtras(from, null);
    }

    /**
     * Clear-task plus new-task makes this the only activity in a fresh task. Extras from
     * continueWith ride along, and openMain passes this screen's intent onward.
     */
    public static void startWithExtras(Activity from, Intent continueWith) {
        Intent i = new Intent(from, PaymentActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (continueWith != null) {
            i.putExtras(continueWith);
        }
        from.startActivity(i);
    }

    /**
     * The price follows the chosen plan, falling back to the quarterly price and then to "0" when
     * neither plan has loaded. The cycle text follows only the checkbox. For example, with save
     * unchecked and quarterly loaded, the text gets the quarterly price and the quarter wording.
     */
    private void updateRenewText() {
        String price;
        if (isSaveChecked() && yearlySubscription != null && yearlySubscription.itemDetails != null) {
            price = yearlySubscription.itemDetails.price;
        } else if (quarterlySubscription != null && quarterlySubscription.itemDetails != null) {
            price = quarterlySubscription.itemDetails.price;
        } else {
            price = "0";
        }

        String cycleText;
        if (isSaveChecked()) {
            cycleText = getString(R.string.purchase_auto_renew_year);
        } else {
            cycleText = getString(R.string.purchase_auto_renew_quarter);
        }

        autoRenewView.setText(getString(R.string.purchase_auto_renew_info, price, cycleText));
    }

    @Override
    public void hideProgress() {
        findViewById(R.id.loading).setVisibility(View.GONE);
        findViewById(R.id.cost_information).setVisibility(View.VISIBLE);
    }

    /**
     * The purchase button gets its listener only once at least one plan has loaded; until then
     * taps do nothing.
     */
    @Override
    public void onSubscriptionsLoaded(Subscription quarterly, Subscription yearly) {
        quarterlySubscription = quarterly;
        yearlySubscription = yearly;
        // When both plans are null, the progress view stays up and the button gets no listener.
        if (quarterly != null || yearly != null) {
            hideProgress();
            updateRenewText();
            purchaseButton.setOnClickListener(this::onPurchaseClick);
        }
    }

    @Override
    public void showPurchaseStatus(boolean isPurchaseSuccess, Subscription subscription) {
        // Analytics runs only after verifyPurchase has been called. Any exception while building
        // or sending the event, such as missing purchase status, is caught, so it can't interrupt
        // the purchase flow.
        if (isPurchaseSuccess) {
            verifyPurchase(subscription);

            try {
                Bundle firebaseAnalytics = new Bundle();
                firebaseAnalytics.putString("screen_name", "PaymentActivity");
                firebaseAnalytics.putString("product_id", subscription.purchaseStatus.productId);
                firebaseAnalytics.putString("order_id", subscription.purchaseStatus.orderId);
                FirebaseAnalytics.getInstance(this).logEvent("subscription_started", firebaseAnalytics);
            } catch (Exception ignored) {
                // nop
            }
        }
    }

    @Override
    public void showProgress() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.cost_information).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        paymentReasonView = findViewById(R.id.payment_reasoning);
        autoRenewView = findViewById(R.id.auto_renew_text);
        saveCheckbox = findViewById(R.id.purchase_save_checkbox);
        purchaseButton = findViewById(R.id.purchase);

        saveCheckbox.setOnClickListener(this::onSaveCheckboxClick);
        // Views and the checkbox listener are set up before the purchase handler starts.
        // routeAfterLoad then checks the cached user at once, before any network refresh.
        initPurchaseHandler();
        routeAfterLoad();
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so a new screen checks the cached user and then
        // fetches it again.
        super.onResume();
        refreshUser();
    }
}
