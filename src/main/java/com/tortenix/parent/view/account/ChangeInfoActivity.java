/*
 * Lets the user edit their email, first and last name and timezone. onCreate shows the loading
 * layout and fetches the current user; whether that succeeds or fails, the form is shown and
 * filled from the session's cached user. Submitting reads the fields, validates them and sends an
 * edit request with the held timezone; success finishes the screen, and failure keeps the form
 * open with the error. The timezone is updated by the picker's onClick and carried across
 * re-creation through the saved instance state.
 */
package com.tortenix.parent.view.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tortenix.common.data.model.User;
import com.tortenix.parentapp.R;

import java.util.Map;

import app.core.SessionManager;
import app.core.TimezoneHelper;
import app.remote.requests.Callback2;
import app.remote.requests.EditUserRequest;
import app.remote.requests.GetCurrentUserRequest;

import ui.base.BaseActivity;

import timezone.TimezonePickerDialog;

public class ChangeInfoActivity extends BaseActivity implements DialogInterface.OnClickListener {

    /**
     * Timezone id used as the key into TimezoneHelper's name map; it is null until loadUser or
     * onRestoreInstanceState sets it, and a picker selection overwrites it.
     */
    private String timezone;

    /**
     * Send changes to the API.
     *
     * @param email Email to save.
     * @param firstName First name to save.
     * @param lastName Last name to save.
     * @param password Password sent with the changes.
     * @param timezone Timezone to save.
     */
    private void saveChanges(String email, String firstName, String lastName, String password, String timezone) {

        showLoading();

        // The password goes along with the profile changes, so the user must type it to save
        // anything; validateInput rejects an empty one before this request is built.
        new EditUserRequest(email, firstName, lastName, password, timezone,
                new Callback2() {

            @Override
            public void onSuccess() {
                // Both callbacks swap back from the loading layout first; on success the screen is
                // then closed, on failure it stays for another try.
                showForm();
                Toast.makeText(ChangeInfoActivity.this, R.string.changes_saved_succesfully, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onFailure(String errorMessage) {
                showForm();
                Toast.makeText(ChangeInfoActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }).editUser();
    }

    /**
     * Show form.
     */
    private void showForm() {

        findViewById(R.id.loading).setVisibility(View.GONE);
        findViewById(R.id.edit_info_form).setVisibility(View.VISIBLE);
    }

    /**
     * Show picker to choose timezone.
     */
    private void showTimezonePicker() {

        // The current timezone is preselected, and the "timezone_picker" tag is what onClick uses
        // to find and remove this dialog.
        TimezonePickerDialog dialog = new TimezonePickerDialog()
                .selectTimezone(timezone);
        dialog.show(getSupportFragmentManager(), "timezone_picker");
    }

    /**
     * Load and show user info.
     */
    private void loadUser() {

        // Called from both request callbacks, so after a failed refresh the fields still show
        // whatever user the session already holds.
        User user = SessionManager.getInstance().getCurrentUser();
        EditText emailField = findViewById(R.id.email_address);
        emailField.setText(user.email);

        EditText firstName = findViewById(R.id.first_name);
        firstName.setText(user.firstName);

        EditText lastName = findViewById(R.id.last_name);
        lastName.setText(user.lastName);

        // A timezone restored after re-creation is kept over the refreshed user's one.
        if (timezone == null) {
            timezone = user.timezone;
        }
        showTimezone();
    }

    /**
     * Show timezone that is currently set.
     */
    private void showTimezone() {

        Map<String, String> timezones = new TimezoneHelper().getTimezoneNames();
        EditText tz = findViewById(R.id.timezone);
        // The field shows the display name, not the id; an id that is not in the map makes get
        // return null.
        tz.setText(timezones.get(timezone));
    }

    /**
     * Show loading layout.
     */
    private void showLoading() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.edit_info_form).setVisibility(View.GONE);
    }

    public static void start(Activity activity) {

        activity.startActivity(new Intent(activity, ChangeInfoActivity.class));
    }

    /**
     * Validate input.
     *
     * @param email Email to check.
     * @param firstName First name to check.
     * @param lastName Last name to check.
     * @param password Password to check.
     * @return True if the input is valid.
     */
    private boolean validateInput(String email, String firstName, String lastName, String password) {

        int errorResource;
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            errorResource = R.string.invalid_email;
        } else if (TextUtils.isEmpty(firstName)) {
            errorResource = R.string.invalid_first_name;
        } else if (TextUtils.isEmpty(lastName)) {
            errorResource = R.string.invalid_last_name;
        } else if (TextUtils.isEmpty(password)) {
            errorResource = R.string.invalid_password;
        } else {
            // Validation went well.
            return true;
        }

        Toast.makeText(this, errorResource, Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // which is the position picked in the dialog, mapped back to an id before the display is
        // refreshed.
        timezone = TimezonePickerDialog.getTimezoneAt(which);
        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("timezone_picker")).commit();
        showTimezone();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_info);

        findViewById(R.id.timezone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimezonePicker();
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String email = ((EditText) findViewById(R.id.email_address)).getText().toString();
                String firstName = ((EditText) findViewById(R.id.first_name)).getText().toString();
                String lastName = ((EditText) findViewById(R.id.last_name)).getText().toString();
                String password = ((EditText) findViewById(R.id.password)).getText().toString();
                if (validateInput(email, firstName, lastName, password)) {
                    saveChanges(email, firstName, lastName, password, timezone);
                }
            }
        });

        // The form stays hidden until the user request answers, so the fields are never edited
        // before they are filled.
        showLoading();
        new GetCurrentUserRequest(new Callback2() {
            @Override
            public void onSuccess() {
                showForm();
                loadUser();
            }

            @Override
            public void onFailure(String errorMessage) {
                showForm();
                Toast.makeText(ChangeInfoActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                loadUser();
            }
        }).getCurrentUser();


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Saved so that a picker choice survives re-creation; loadUser keeps it instead of the
        // refreshed user's value.
        outState.putString("timezone", timezone);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        timezone = savedInstanceState.getString("timezone");
    }
}
