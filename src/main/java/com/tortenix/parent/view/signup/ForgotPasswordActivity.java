/*
 * Takes an email address and sends a password-reset request for it. While the request runs, a
 * loading view replaces the form. The click handler builds a ForgotPasswordRequest with a
 * callback, and the request is sent only by the forgotPassword() call that follows. Both callbacks
 * bring the form back and show a long toast. On success the toast uses a string resource; on
 * failure it shows the error status the request returns.
 */
package com.tortenix.parent.view.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tortenix.parentapp.R;

import app.remote.requests.Callback2;
import app.remote.requests.ForgotPasswordRequest;

import ui.base.BaseActivity;

public class ForgotPasswordActivity extends BaseActivity {
    Button submitButton;
    EditText emailField;
    View loadingView;

    View formView;

    /**
     * The form and the loading view always change together, so after each call one is visible and
     * the other is gone.
     */
    private void showForm() {
        loadingView.setVisibility(View.GONE);
        formView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        formView.setVisibility(View.GONE);
    }

    public static void start(Activity from) {
        Intent i = new Intent(from, ForgotPasswordActivity.class);
        from.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        submitButton = findViewById(R.id.submit);
        emailField = findViewById(R.id.email_address);
        loadingView = findViewById(R.id.loading);
        formView = findViewById(R.id.forgot_password_form);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading view appears before the request is built, and only a callback brings
                // the form back.
                showLoading();

                // The field's text is passed exactly as typed; nothing checks its format on this
                // screen.
                ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest(emailField.getText().toString(), new Callback2() {
                    @Override
                    public void onSuccess() {
                        showForm();
                        Toast.makeText(ForgotPasswordActivity.this, R.string.please_read_your_email_for_forgot_password, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(String errorStatus) {
                        showForm();
                        Toast.makeText(ForgotPasswordActivity.this, errorStatus, Toast.LENGTH_LONG).show();
                    }
                });

                // After this call the screen stays on the loading view until onSuccess or
                // onFailure runs.
                forgotPasswordRequest.forgotPassword();
            }
        });
    }
}
