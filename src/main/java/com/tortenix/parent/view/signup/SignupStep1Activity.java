/*
 * First sign-up step: collects email, password, terms acceptance and a plan choice, then starts
 * step two with the chosen product id. The email and password are kept in the static savedForm,
 * which outlives this activity, so a later resume can put them back. savedForm is reset only when
 * the activity starts fresh, not when it is restored. The inherited purchase handler supplies the
 * quarterly and yearly plans, and their arrival reveals the form and its price text. When
 * savedForm is locked, the fields become read-only and each resume opens the logged-out screen.
 */
package com.tortenix.parent.view.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortenix.parent.data.model.billing.Subscription;
import com.tortenix.parentapp.R;

import app.billing.SubscriptionActivity;

import app.ui.NoUnderlineUrlSpan;

public class SignupStep1Activity extends SubscriptionActivity {

    private CheckedTextView saveCheckbox;
    private CheckedTextView termsCheckbox;

    private EditText emailField;
    private EditText passwordField;

    private Subscription quarterlySubscription;
    private Subscription yearlySubscription;

    /**
     * Static, so every instance shares it and it survives recreation within the same process.
     * onCreate replaces it only when there is no saved instance state.
     */
    public static SavedSignupForm savedForm = new SavedSignupForm();

    /**
     * Same rule as on the payment screen: yearly when save is checked, quarterly otherwise, and an
     * empty string when the chosen plan's item details are missing.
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

    private boolean isSaveChecked() {
        return saveCheckbox.isChecked();
    }

    /**
     * Only a valid form is copied into savedForm, and the copy happens before step two starts;
     * step two receives the product id directly.
     */
    private void onSignupClick(View v) {
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        if (validateForm(email, password, termsCheckbox.isChecked())) {
            savedForm.email = email;
            savedForm.password = password;
            SignupStep2Activity.start(this, getSelectedProductId());
        }
    }

    private void onSaveCheckboxClick(View v) {
        ((CheckedTextView) v).toggle();
        updateRenewText();
    }

    /**
     * Static because it touches only the clicked view. The check state is flipped by hand here, so
     * the click has to call toggle() itself.
     */
    private static void onTermsToggle(View v) {
        ((CheckedTextView) v).toggle();
    }

    /**
     * Runs on every resume. Email and password are written only when they are saved; a null value
     * leaves the field as it is. The locked flag disables the two fields and the terms box.
     */
    private void restoreFields() {
        if (savedForm.email != null) {
            emailField.setText(savedForm.email);
        }
        if (savedForm.password != null) {
            passwordField.setText(savedForm.password);
        }
        findViewById(R.id.email_address).setEnabled(!savedForm.locked);
        findViewById(R.id.password).setEnabled(!savedForm.locked);
        findViewById(R.id.terms_conditions).setEnabled(!savedForm.locked);
    }

    public static void start(Activity from) {
        Intent i = new Intent(from, SignupStep1Activity.class);
        from.startActivity(i);
    }

    /**
     * With save checked, the yearly price is used when present and the quarterly price otherwise;
     * with save unchecked, the quarterly price is always used.
     */
    private void updateRenewText() {
        String price;
        if (isSaveChecked()) {
            if (yearlySubscription != null && yearlySubscription.itemDetails != null) {
                price = yearlySubscription.itemDetails.price;
            } else {
                price = quarterlySubscription.itemDetails.price;
            }
        } else {
            price = quarterlySubscription.itemDetails.price;
        }

        String cycleText;
        if (isSaveChecked()) {
            cycleText = getString(R.string.purchase_auto_renew_year);
        } else {
            cycleText = getString(R.string.purchase_auto_renew_quarter);
        }

        ((TextView) findViewById(R.id.auto_renew_text)).setText(
                getString(R.string.purchase_auto_renew_info, price, cycleText));
    }

    /**
     * Checks go in the order email, password, terms and stop at the first failure. For example, a
     * valid email with an empty password and terms unchecked shows only the password message.
     */
    private boolean validateForm(String email, String password, boolean terms) {
        boolean valid = false;
        int errorMessage = 0;
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            errorMessage = R.string.invalid_email;
        } else if (TextUtils.isEmpty(password)) {
            errorMessage = R.string.invalid_password;
        } else if (!terms) {
            errorMessage = R.string.must_accept_terms;
        } else {
            valid = true;
        }

        if (errorMessage != 0) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }

        return valid;
    }

    @Override
    public void hideProgress() {
        findViewById(R.id.loading).setVisibility(View.GONE);
        findViewById(R.id.signup_form_step_1).setVisibility(View.VISIBLE);
    }

    @Override
    public void onSubscriptionsLoaded(Subscription quarterly, Subscription yearly) {
        quarterlySubscription = quarterly;
        yearlySubscription = yearly;
        if (quarterly != null || yearly != null) {
            hideProgress();
            updateRenewText();
        }
    }

    @Override
    public void showPurchaseStatus(boolean isPurchaseSuccess, Subscription subscription) {
        /* NOP */
    }

    @Override
    public void showProgress() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.signup_form_step_1).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means a fresh start rather than a recreation, and only then are earlier
        // entries dropped.
        if (savedInstanceState == null) {
            savedForm = new SavedSignupForm();
        }

        setContentView(R.layout.activity_signup_step_1);

        saveCheckbox = findViewById(R.id.purchase_save_checkbox);
        termsCheckbox = findViewById(R.id.terms_conditions);

        emailField = findViewById(R.id.email_address);
        passwordField = findViewById(R.id.password);

        findViewById(R.id.signup).setOnClickListener(this::onSignupClick);
        saveCheckbox.setOnClickListener(this::onSaveCheckboxClick);
        termsCheckbox.setMovementMethod(LinkMovementMethod.getInstance());
        // The terms text is parsed from HTML in a string resource and its underlines are stripped.
        // The movement method set above makes its links respond to taps.
        termsCheckbox.setText(NoUnderlineUrlSpan.stripUnderlines(Html.fromHtml(getString(R.string.i_accept_the_terms_amp_conditions))));
        termsCheckbox.setOnClickListener(SignupStep1Activity::onTermsToggle);

        // The purchase handler starts after every listener is set. The form stays as the layout
        // left it until onSubscriptionsLoaded reports a plan.
        initPurchaseHandler();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the terms state saved under the same key in onSaveInstanceState, defaulting to
        // unchecked.
        termsCheckbox.setChecked(savedInstanceState.getBoolean("acceptedTerms", false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The logged-out screen's intent flags clear the task, yet restoreFields still runs for
        // this instance.
        if (savedForm.locked) {
            LoggedOutActivity.start(this);
        }
        restoreFields();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("acceptedTerms", termsCheckbox.isChecked());
    }

    /**
     * Sign-up data shared through the static savedForm. When locked is set, restoreFields disables
     * the fields and onResume sends the user to the logged-out screen.
     */
    public static class SavedSignupForm {
        public String email;
        public String password;
        public String firstName;
        public String lastName;
        public boolean locked = false;
    }
}
