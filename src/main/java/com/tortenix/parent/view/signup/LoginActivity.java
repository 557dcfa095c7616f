/*
 * Email-and-password sign-in screen. A tap on the login button reads both fields and checks them
 * locally. Only if they pass does it call signIn, which hides the form behind a loading view and
 * sends a LoginRequest. On success it routes by the session user's paid flag to the main screen or
 * the payment screen, then finishes itself. On failure it shows the error and brings the form
 * back. startWithExtras can open the screen with the fields pre-filled, and the forgot-password
 * text opens its own screen.
 */
package com.tortenix.parent.view.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortenix.parent.view.main.MainActivity;
import com.tortenix.parentapp.R;

import app.core.SessionManager;

import app.remote.requests.Callback2;
import app.remote.requests.LoginRequest;

import app.ui.NoUnderlineUrlSpan;

import ui.base.BaseActivity;

public class LoginActivity extends BaseActivity {
    private void showLoginForm() {
        findViewById(R.id.login_form).setVisibility(View.VISIBLE);
        findViewById(R.id.loading).setVisibility(View.GONE);
    }

    /**
     * Once showLoading runs, only the request's callback leaves the loading state: success leaves
     * the screen, and failure restores the form.
     */
    private void signIn(String email, String password) {
        showLoading();
        new LoginRequest(email, password, new Callback2() {
            @Override
            public void onSuccess() {
                if (SessionManager.getInstance().getCurrentUser().isPaid()) {
                    MainActivity.start(LoginActivity.this);
                } else {
                    PaymentActivity.start(LoginActivity.this);
                }
                // finish() takes the login screen off the back stack, so Back from the next screen
                // doesn't return here.
                finish();
            }

            @Override
            public void onFailure(String errorStatus) {
                Toast.makeText(LoginActivity.this, errorStatus, Toast.LENGTH_LONG).show();
                showLoginForm();
            }
        }).login();
    }

    private void showLoading() {
        findViewById(R.id.login_form).setVisibility(View.GONE);
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    public static void start(Activity from) {
        Intent i = new Intent(from, LoginActivity.class);
        from.startActivity(i);
    }

    /**
     * Opens a pre-filled form: onCreate reads the extras under the keys "email" and "password".
     * The flags make the login screen the only activity in a new task.
     */
    public static void startWithExtras(Activity from, Bundle extras) {
        Intent i = new Intent(from, LoginActivity.class);
        i.putExtras(extras);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(i);
    }

    /**
     * Wraps the whole text in one NoUnderlineUrlSpan, from 0 to its length. The span is inclusive
     * at both ends, so text inserted at either edge also takes it.
     */
    private CharSequence makeLinksNoUrl(CharSequence input) {
        SpannableString s = new SpannableString(input);
        s.setSpan(new NoUnderlineUrlSpan("no_url"), 0, input.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return s;
    }

    /**
     * Checks stop at the first problem, so at most one toast appears. For example, "abc" with an
     * empty password reports only the invalid email. A resource value of 0 means no error, because
     * 0 is never a valid Android resource id.
     */
    private boolean validateCredentials(String email, String password) {
        boolean valid = false;
        int errorMessageRes = 0;
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            errorMessageRes = R.string.invalid_email;
        } else if (TextUtils.isEmpty(password)) {
            errorMessageRes = R.string.invalid_password;
        } else {
            valid = true;
        }

        if (errorMessageRes != 0) {
            Toast.makeText(this, errorMessageRes, Toast.LENGTH_LONG).show();
        }

        return valid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Pre-filling happens only when the starting intent carries extras, as it does from
        // startWithExtras.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            ((EditText) findViewById(R.id.password)).setText(extras.getString("password"));
            ((EditText) findViewById(R.id.email_address)).setText(extras.getString("email"));
        }

        TextView forgotPassword = findViewById(R.id.forgot_password);
        forgotPassword.setText(makeLinksNoUrl(forgotPassword.getText()));
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPasswordActivity.start(LoginActivity.this);
            }
        });

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText et = findViewById(R.id.email_address);
                String email = et.getText().toString();

                et = findViewById(R.id.password);
                String password = et.getText().toString();

                // signIn runs only when validation passed; otherwise the toast from
                // validateCredentials is the only feedback.
                if (validateCredentials(email, password)) {
                    signIn(email, password);
                }
            }
        });
    }
}
