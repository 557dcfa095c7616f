/*
 * Second signup screen: it collects a first and last name, creates the account from the email and
 * password held in the shared savedForm, then starts the purchase of the product passed in the
 * launching intent. savedForm is static state filled by SignupStep1Activity and read or written
 * here. Its locked flag is set once the account exists; after that, taps skip validation and
 * account creation and go straight to startPurchase, and restoreFormFields disables the name
 * fields. The purchase flow comes from SubscriptionActivity, and its callbacks drive verification
 * and the fallback to PaymentActivity for logged-in users.
 */
package com.tortenix.parent.view.signup;

import static com.tortenix.parent.view.signup.SignupStep1Activity.savedForm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tortenix.parent.data.model.billing.Subscription;
import com.tortenix.parentapp.R;

import app.billing.SubscriptionActivity;
import app.core.SessionManager;
import app.remote.requests.Callback2;
import app.remote.requests.UserCreator;
import app.ui.ButtonDialogFragment;

public class SignupStep2Activity extends SubscriptionActivity {

    /**
     * Product to purchase, read from the "extra_product_id" extra that start() sets; null if the
     * activity was launched without it.
     */
    private String productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_step_2);

        productId = getIntent().getStringExtra("extra_product_id");

        Button signUpButton = findViewById(R.id.signup);
        // The label depends on the session's useStripe setting: continue text when true, sign-up
        // text otherwise.
        signUpButton.setText(SessionManager.getInstance().getSettings().useStripe ? R.string.continue_text : R.string.sign_up);
        signUpButton.setOnClickListener(this::onSignupClicked);

        initPurchaseHandler();
    }

    private void onSignupClicked(View unused) {
        // Once the account exists (locked), the names are already saved and disabled, so a repeat
        // tap only retries the purchase and never creates a second account.
        if (savedForm.locked) {
            startPurchase(productId);
            return;
        }

        EditText firstNameEdit = findViewById(R.id.first_name);
        EditText lastNameEdit = findViewById(R.id.last_name);
        String firstName = firstNameEdit.getText().toString();
        String lastName = lastNameEdit.getText().toString();

        // Validation runs before the names are copied into savedForm, so an empty name never
        // overwrites a previously saved one.
        if (!validateNames(firstName, lastName)) {
            return;
        }

        savedForm.firstName = firstName;
        savedForm.lastName = lastName;

        if (!validateNames(firstName, lastName)) {
            return;
        }

        submitSignup();
    }

    /**
     * Checks the first name before the last and toasts only the first failure; with both empty,
     * only the invalid-first-name message appears. TextUtils.isEmpty treats null and "" as empty,
     * but whitespace-only names pass.
     */
    private boolean validateNames(String firstName, String lastName) {
        int messageResource = 0;
        if (TextUtils.isEmpty(firstName)) {
            messageResource = R.string.invalid_first_name;
        } else if (TextUtils.isEmpty(lastName)) {
            messageResource = R.string.invalid_last_name;
        }

        if (messageResource != 0) {
            Toast.makeText(this, messageResource, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * The form is hidden behind the loading view while the account request runs; both callback
     * paths call hideProgress so the form always returns.
     */
    private void submitSignup() {
        showProgress();

        new UserCreator(savedForm.email, savedForm.password, savedForm.firstName, savedForm.lastName, new Callback2() {
            @Override
            public void onFailure(String caption) {
                // Failures are told apart by substring; an existing-email failure offers to log in
                // instead of showing the raw message.
                if (caption.contains("email already exists")) {
                    hideProgress();
                    showEmailExistsDialog();
                } else {
                    Toast.makeText(SignupStep2Activity.this, caption, Toast.LENGTH_LONG).show();
                    hideProgress();
                }
            }

            @Override
            public void onSuccess() {
                hideProgress();
                // Setting locked before restoreFormFields makes that call disable the name fields,
                // then the purchase starts with the same product.
                savedForm.locked = true;
                restoreFormFields();
                startPurchase(productId);
            }
        }).submit();
    }

    @Override
    public void showProgress() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.signup_form).setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        findViewById(R.id.loading).setVisibility(View.GONE);
        findViewById(R.id.signup_form).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills the name fields from savedForm each time the screen resumes, so saved names
        // survive leaving and coming back.
        restoreFormFields();
    }

    private void restoreFormFields() {
        // Null names are skipped, so on a first visit the fields keep whatever the layout gives
        // them.
        if (savedForm.firstName != null) {
            ((EditText) findViewById(R.id.first_name)).setText(savedForm.firstName);
        }

        if (savedForm.lastName != null) {
            ((EditText) findViewById(R.id.last_name)).setText(savedForm.lastName);
        }

        findViewById(R.id.first_name).setEnabled(!savedForm.locked);
        findViewById(R.id.last_name).setEnabled(!savedForm.locked);
    }

    private void showEmailExistsDialog() {
        // The message resource is formatted with the saved email as its argument.
        String caption = String.format(getString(R.string.email_already_registered), savedForm.email);
        ButtonDialogFragment.withMessageAndTwoButtons(new EmailExistsDialog(), caption, getString(R.string.no), getString(R.string.yes))
            .show(getSupportFragmentManager(), "are_you_sure");
    }

    @Override
    public void onError() {
        // After the inherited error handling, a logged-in user, meaning the account was already
        // created, is sent on to PaymentActivity.
        super.onError();
        if (SessionManager.getInstance().isLoggedIn()) {
            PaymentActivity.start(this);
        }
    }

    @Override
    public void showPurchaseStatus(boolean success, Subscription purchase) {
        // Only a successful purchase by a logged-in user is verified and logged; analytics errors
        // are swallowed so they cannot disturb the verification already started.
        if (success && SessionManager.getInstance().isLoggedIn()) {
            verifyPurchase(purchase);
            try {
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "SignupStep2Activity");
                bundle.putString("product_id", purchase.purchaseStatus.productId);
                bundle.putString("order_id", purchase.purchaseStatus.orderId);
                FirebaseAnalytics.getInstance(this).logEvent("subscription_started", bundle);
            } catch (Exception ignored) { }
        }
    }

    @Override
    public void onSubscriptionsLoaded(Subscription quarterly, Subscription yearly) {
        // Loaded subscriptions are not shown here; their arrival only ends the progress state.
        hideProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result for request 17396 from a logged-in user also falls back to
        // PaymentActivity; other requests are left to the superclass.
        if (requestCode == 17396) {
            if (resultCode == Activity.RESULT_CANCELED && SessionManager.getInstance().isLoggedIn()) {
                PaymentActivity.start(this);
            }
        }
    }

    public static void start(Activity activity, String productId) {
        Intent intent = new Intent(activity, SignupStep2Activity.class);
        intent.putExtra("extra_product_id", productId);
        activity.startActivity(intent);
    }

    /**
     * A public static nested class, as Android needs in order to recreate fragments; its second
     * button, labelled yes, forwards the saved email and password to LoginActivity.
     */
    public static class EmailExistsDialog extends ButtonDialogFragment {

        @Override
        public void onSecondButtonClick() {
            super.onSecondButtonClick();
            Bundle args = new Bundle();
            args.putString("password", savedForm.password);
            args.putString("email", savedForm.email);
            LoginActivity.startWithExtras(getActivity(), args);
        }
    }
}
