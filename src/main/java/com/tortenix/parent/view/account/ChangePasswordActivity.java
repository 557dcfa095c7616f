/*
 * Changes the account password after local checks. The submit click reads the current, new and
 * repeated password, validates them, and only then sends the request while the loading layout
 * replaces the form. Success shows a toast and closes the screen; failure restores the form and
 * shows the server's message.
 */
package com.tortenix.parent.view.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tortenix.parentapp.R;

import app.remote.requests.Callback2;
import app.remote.requests.ChangePasswordRequest;

import ui.base.BaseActivity;

public class ChangePasswordActivity extends BaseActivity {

    /**
     * Send request and change password.
     *
     * @param currentPassword Current user password.
     * @param newPassword New password to save.
     */
    private void submitPasswordChange(String currentPassword, String newPassword) {

        showLoading();

        // Only the current and new passwords are sent; the repeat exists solely for the local
        // match check.
        new ChangePasswordRequest(currentPassword, newPassword, new Callback2() {
            @Override
            public void onSuccess() {
                showForm();
                Toast.makeText(ChangePasswordActivity.this, R.string.changes_saved_succesfully, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onFailure(String errorMessage) {
                showForm();
                Toast.makeText(ChangePasswordActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }).changePassword();
    }

    /**
     * Show form.
     */
    private void showForm() {

        findViewById(R.id.loading).setVisibility(View.GONE);
        findViewById(R.id.change_password_form).setVisibility(View.VISIBLE);
    }

    /**
     * Show loading screen.
     */
    private void showLoading() {

        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.change_password_form).setVisibility(View.GONE);
    }

    public static void start(Activity activity) {

        activity.startActivity(new Intent(activity, ChangePasswordActivity.class));
    }

    /**
     * Checks run in order and the first failure picks the toast, so an empty current password
     * hides a mismatch. The comparison is exact and case-sensitive: "abc" against "ABC" gives
     * invalid_new_password_repeat, as does an empty repeat after a non-empty new password.
     */
    private boolean validateInput(String currentPassword, String newPassword, String newPasswordRepeat) {

        int invalidInputReason;

        if (TextUtils.isEmpty(currentPassword)) {
            invalidInputReason = R.string.invalid_current_password;
        } else if (TextUtils.isEmpty(newPassword)) {
            invalidInputReason = R.string.invalid_new_password;
        } else if (!newPassword.equals(newPasswordRepeat)) {
            invalidInputReason = R.string.invalid_new_password_repeat;
        } else {
            return true;
        }

        Toast.makeText(this, invalidInputReason, Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Values are not trimmed, so spaces count as password characters in both
                // validation and the request.
                String currentPassword = ((EditText) findViewById(R.id.current_password)).getText().toString();
                String newPassword = ((EditText) findViewById(R.id.new_password)).getText().toString();
                String newPasswordRepeat = ((EditText) findViewById(R.id.new_password_repeat)).getText().toString();

                if (validateInput(currentPassword, newPassword, newPasswordRepeat)) {
                    submitPasswordChange(currentPassword, newPassword);
                }
            }
        });
    }
}
