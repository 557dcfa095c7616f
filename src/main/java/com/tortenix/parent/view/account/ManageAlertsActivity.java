/*
 * Lets the user choose whether alerts come by push, email or both. onCreate wires one listener to
 * three radio buttons that records the checked choice as a channel string, then loads the stored
 * preferences and checks the matching button. Submit requires a choice and saves it as two
 * booleans; a push-only save shows an information dialog whose OK button closes the screen, while
 * other choices close it at once with a toast.
 */
package com.tortenix.parent.view.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.parent.data.model.NotificationPreferences;
import com.tortenix.parentapp.R;

import app.remote.requests.Callback2;
import app.remote.requests.EditNotificationPreferencesRequest;
import app.remote.requests.GetNotificationPreferencesRequest;

import app.ui.ButtonDialogFragment;

import api.ApiCallback;

import ui.base.BaseActivity;

public class ManageAlertsActivity extends BaseActivity {

    RadioButton pushRadio;
    RadioButton emailRadio;
    RadioButton bothRadio;
    /**
     * One of "push", "email" or "both", or null while no radio is checked; it is set both by user
     * taps and by the programmatic check after loading.
     */
    String selectedChannel;

    /**
     * Send notification info to API.
     *
     * @param channel Selected channel: push, email or both.
     */
    private void saveChoice(final String channel) {

        showLoading();

        // The string becomes two flags: "both" gives email and push true, "push" gives only push,
        // "email" gives only email.
        boolean email = "email".equals(channel) || "both".equals(channel);
        boolean push = "push".equals(channel) || "both".equals(channel);

        new EditNotificationPreferencesRequest(email, push, new Callback2() {

            @Override
            public void onSuccess() {
                 // For push the activity stays open behind the dialog and is closed by
                 // ChangesSavedDialog once OK is tapped.
                 if ("push".equals(channel)) {
                    showPushInfo();
                } else {
                     Toast.makeText(ManageAlertsActivity.this, R.string.changes_saved_succesfully, Toast.LENGTH_LONG).show();
                     finish();
                }

                // Runs after finish too, which only schedules the close, and it reveals the form
                // behind the push dialog.
                showForm();
            }

            @Override
            public void onFailure(String errorMessage) {
                showForm();
                Toast.makeText(ManageAlertsActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }).editNotificationPreferences();
    }

    /**
     * Show form.
     */
    private void showForm() {
        findViewById(R.id.loading).setVisibility(View.GONE);
        findViewById(R.id.manage_alerts_form).setVisibility(View.VISIBLE);
    }

    /**
     * Show necessary informations when user selects push notifications.
     */
    private void showPushInfo() {

        // The ChangesSavedDialog instance is what gives the OK button its toast-and-finish
        // behaviour.
        ButtonDialogFragment dialog = ButtonDialogFragment.withMessageAndTwoButtons(new ChangesSavedDialog(),
                getString(R.string.if_you_uninstall_email_takes_over),
                getString(R.string.ok), null
        );
        dialog.show(getSupportFragmentManager(), "information_about_push");
    }

    /**
     * Show loading layout.
     */
    private void showLoading() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.manage_alerts_form).setVisibility(View.GONE);
    }

    public static void start(Activity activity) {

        activity.startActivity(new Intent(activity, ManageAlertsActivity.class));
    }

    /**
     * Validation if settings can be saved.
     *
     * @param channel Selected channel used to send notifications.
     * @return Return true if validation went well.
     */
    private boolean validateChoice(String channel) {

        if (TextUtils.isEmpty(channel)) {
            Toast.makeText(this, R.string.invalid_choice_not_selected, Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_alerts);

        pushRadio = findViewById(R.id.push_notifications);
        emailRadio = findViewById(R.id.email);
        bothRadio = findViewById(R.id.notifications_both);

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked events are ignored, so when one button replaces another the newly
                // checked one wins regardless of callback order.
                if (isChecked) {
                    if (buttonView.equals(pushRadio)) {
                        selectedChannel = "push";
                    } else if (buttonView.equals(emailRadio)) {
                        selectedChannel = "email";
                    } else if (buttonView.equals(bothRadio)) {
                        selectedChannel = "both";
                    }
                }
            }
        };
        // Listeners are attached before preferences load, so the setChecked calls in onSuccess
        // also fill selectedChannel and an unchanged submit resends the loaded choice.
        pushRadio.setOnCheckedChangeListener(listener);
        emailRadio.setOnCheckedChangeListener(listener);
        bothRadio.setOnCheckedChangeListener(listener);

        // Set listener to submit button.
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateChoice(selectedChannel)) {
                    saveChoice(selectedChannel);
                }

            }
        });

        showLoading();
        new GetNotificationPreferencesRequest(new ApiCallback<NotificationPreferences>() {
            @Override
            public void onSuccess(ResponseWrapper<NotificationPreferences> responseWrapper) {


                // Only the first element is read. If both flags are false no button is checked,
                // selectedChannel stays null, and submit shows invalid_choice_not_selected until
                // the user picks.
                if (responseWrapper.get(0).email && responseWrapper.get(0).push) {

                    bothRadio.setChecked(true);

                } else if (responseWrapper.get(0).email) {

                    emailRadio.setChecked(true);

                } else if (responseWrapper.get(0).push) {

                    pushRadio.setChecked(true);

                }
                showForm();
            }

            @Override
            public void onFailure(String errorMessage) {

                // Only the loading view is hidden here; the form stays hidden.
                findViewById(R.id.loading).setVisibility(View.GONE);
                Toast.makeText(ManageAlertsActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }).getNotificationPreferences();
    }

    /**
     * Public static nested class, as the framework requires to re-create a fragment through its
     * no-argument constructor.
     */
    public static class ChangesSavedDialog extends ButtonDialogFragment {

        @Override
        public void onFirstButtonClick() {
            super.onFirstButtonClick();
            Toast.makeText(getActivity(), R.string.changes_saved_succesfully, Toast.LENGTH_LONG).show();
            // Closes the host ManageAlertsActivity, ending the push-only save flow.
            getActivity().finish();
        }
    }
}
