/*
 * Lets a parent rename a child's device, set whether media uploads use Wi-Fi only, and delete the
 * device. Saving starts two independent requests, one for the name and one for the preference, and
 * each sets its own done flag. finishIfDone closes the screen only once both flags are true, then
 * refreshes device info or reopens the main screen depending on which values changed. Deleting
 * goes through a yes/no dialog, then PasswordDialog, whose callback onPasswordEntered sends the
 * delete request. The Wi-Fi row loads asynchronously for non-iOS devices and stays behind a
 * progress bar until its value arrives.
 */
package com.tortenix.parent.view.device;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tortenix.common.data.model.Child;
import com.tortenix.common.data.model.Device;
import com.tortenix.common.data.model.DevicePreferences;
import com.tortenix.common.data.model.DynamicObject;
import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.parent.view.main.MainActivity;
import com.tortenix.parentapp.R;

import api.ApiCallback;
import ui.base.BaseActivity;
import app.core.ParentDataRepository;
import app.core.SessionManager;
import app.remote.requests.DeleteDeviceRequest;
import app.remote.requests.DevicePreferencesUpdater;
import app.remote.requests.EditDeviceRequest;
import app.remote.requests.GetDevicePreferencesRequest;
import app.remote.requests.Callback2;
import app.ui.ButtonDialogFragment;
import app.ui.TwoButtonDialogFragment;

public class EditDeviceActivity extends BaseActivity implements PasswordDialog.PasswordListener {
    EditText nameInput;
    Button saveButton;
    Button deleteButton;
    CheckBox mediaWifiOnlyCheckBox;
    ProgressBar mediaWifiProgress;
    View mediaWifiWrapper;
    private Device device;
    private DevicePreferences preferences;
    /**
     * Completion flags for the two halves of a save: saveChanges clears both, and each half sets
     * its own back to true when it succeeds or has nothing to send; a failed request leaves its
     * flag false, so the screen stays open.
     */
    private boolean nameDone;
    private boolean mediaWifiDone;
    /**
     * Record whether the last save actually sent each value, so finishIfDone knows which follow-up
     * refresh to run.
     */
    private boolean nameChanged;
    private boolean mediaWifiChanged;

    /**
     * Each save half calls this on completion, and only the call that arrives second gets past the
     * check, e.g. an unchanged name completes at once (mediaWifiDone still false, nothing happens)
     * and the preference response later finishes the screen.
     */
    private void finishIfDone() {
        if (nameDone && mediaWifiDone) {
            if (mediaWifiChanged) {
                ParentDataRepository.getInstance().loadFenteVelDeviceInfo(device.id);
            }
            if (nameChanged) {
                MainActivity.start(this);
            }
            finish();
        }
    }

    private void showPasswordDialog() {
        // Skips showing the dialog when the confirmation arrives after the activity has started
        // finishing.
        if (isFinishing()) {
            return;
        }
        new PasswordDialog().show(getSupportFragmentManager(), "password_dialog");
    }

    /**
     * PasswordDialog casts its host activity to this listener, so the typed password arrives here
     * and goes straight into the delete request.
     */
    @Override public void onPasswordEntered(String password) {
        deleteDevice(password);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_device);

        nameInput = findViewById(R.id.device_name);
        saveButton = findViewById(R.id.save_device);
        deleteButton = findViewById(R.id.delete_device);
        mediaWifiOnlyCheckBox = findViewById(R.id.device_upload_media_only_wifi);
        mediaWifiProgress = findViewById(R.id.device_upload_media_only_wifi_progress);
        mediaWifiWrapper = findViewById(R.id.device_upload_media_only_wifi_wrapper);

        // The device must be read first, because loadPreferences uses its operating system and
        // ids.
        loadDevice();
        loadPreferences();
        bindSaveButton();
        bindDeleteButton();

        // Both flags start true, so no save is pending before the user presses save.
        nameDone = true;
        mediaWifiDone = true;
    }

    /**
     * Only the device goes into the extras, under the "device" key that loadDevice reads back; the
     * child argument is not stored.
     */
    public static Intent newIntent(Context context, Child child, Device device) {
        Intent intent = new Intent(context, EditDeviceActivity.class);
        intent.putExtra("device", device);
        return intent;
    }

    private void deleteDevice(String password) {
        // The form is hidden while the request runs and shown again on either outcome.
        showLoading();
        new DeleteDeviceRequest(device.childId, device.id, password, new Callback2() {
            @Override public void onFailure(String errorMessage) {
                showForm();
                Toast.makeText(EditDeviceActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }

            @Override public void onSuccess() {
                showForm();
                String confirmMessage;
                // Android devices and unknown systems get the same "delete the app from x" text;
                // iOS splits on whether the app is installed, giving either "x has been deleted"
                // or instructions to remove management on x.
                if ("android".equals(device.operatingSystem)) {
                    confirmMessage = getString(R.string.you_may_now_delete_tortenix_from_x, device.name);
                } else if ("ios".equals(device.operatingSystem)) {
                    if (device.installed) {
                        confirmMessage = getString(R.string.x_has_now_been_deleted, device.name);
                    } else {
                        confirmMessage = getString(R.string.on_x_go_to_remove_management, device.name);
                    }
                } else {
                    confirmMessage = getString(R.string.you_may_now_delete_tortenix_from_x, device.name);
                }
                // Dismissing this dialog (AfterDeleteDialog) reloads the children and returns to
                // the main screen.
                ButtonDialogFragment.withMessageAndTwoButtons(new AfterDeleteDialog(),
                        confirmMessage,
                        getString(R.string.ok), null)
                        .show(getSupportFragmentManager(), "after_delete");
            }
        }).deleteDevice();
    }

    private void saveChanges() {
        // Both flags are cleared before either save starts, because saveName can finish
        // synchronously and call finishIfDone; with mediaWifiDone still false, that early call
        // cannot close the screen.
        nameDone = false;
        mediaWifiDone = false;
        saveName();
        saveMediaWifiPreference();
    }

    private void showForm() {
        findViewById(R.id.loading).setVisibility(View.GONE);
        findViewById(R.id.device_form).setVisibility(View.VISIBLE);
    }

    private void showMediaWifiControl() {
        mediaWifiOnlyCheckBox.setClickable(true);
        mediaWifiOnlyCheckBox.setVisibility(View.VISIBLE);
        mediaWifiProgress.setVisibility(View.GONE);
    }

    /**
     * Preferences that are null (iOS, or a load that failed or has not returned) and demo users
     * both count as "no change", so nothing is sent.
     */
    private boolean hasMediaWifiChange() {
        return preferences != null &&
                preferences.isUploadTextAttachmentsWifiOnly() != mediaWifiOnlyCheckBox.isChecked()
                && !SessionManager.getInstance().getCurrentUser().isDemo();
    }

    /**
     * Only switching Wi-Fi-only off (stored true, box now unchecked) needs confirmation; switching
     * it on saves directly.
     */
    private boolean shouldConfirmMediaWifiChange() {
        return hasMediaWifiChange() && !mediaWifiOnlyCheckBox.isChecked();
    }

    public static class ConfirmDeleteDialog extends ButtonDialogFragment {
        /**
         * The second button is the "yes" label set in confirmDelete.
         */
        @Override public void onSecondButtonClick() {
            super.onSecondButtonClick();
            ((EditDeviceActivity) getActivity()).showPasswordDialog();
        }
    }

    private void confirmDelete(View view) {
        ButtonDialogFragment.withMessageAndTwoButtons(new ConfirmDeleteDialog(),
                getString(R.string.are_you_sure_you_want_to_delete),
                getString(R.string.no),
                getString(R.string.yes))
                .show(getSupportFragmentManager(), "delete_device");
    }

    private void onSaveClick(View view) {
        if (shouldConfirmMediaWifiChange()) {
            // Saving runs only if the user picks the dialog's second button; the first button does
            // nothing and leaves the form unchanged.
            confirmMediaWifiChange(() -> saveChanges());
        } else {
            saveChanges();
        }
    }

    private void loadDevice() {
        device = (Device) getIntent().getSerializableExtra("device");
        // Set initial form values.
        nameInput.setText(device.name);
    }

    private void bindDeleteButton() {
        deleteButton.setOnClickListener(view -> confirmDelete(view));
    }

    private void loadPreferences() {
        // For iOS, preferences stay null, so saveMediaWifiPreference completes at once without a
        // request.
        if ("ios".equals(device.operatingSystem)) {
            // The media-over-Wi-Fi option is hidden for iOS devices.
            mediaWifiWrapper.setVisibility(View.GONE);
        } else {
            showMediaWifiLoading();
            new GetDevicePreferencesRequest(device.childId, device.id, new ApiCallback<DynamicObject>() {
                @Override public void onFailure(String errorMessage) {
                    // The checkbox reappears, but preferences stays null, so a toggle made now is
                    // ignored on save.
                    showMediaWifiControl();
                    Toast.makeText(EditDeviceActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }

                @Override public void onResponse(ResponseWrapper<DynamicObject> response) {
                    // If this yields null, applyPreferences does nothing and the progress bar
                    // keeps showing.
                    DevicePreferences preferences = DynamicObject.findDevicePreferences(response);
                    EditDeviceActivity.this.preferences = preferences;
                    applyPreferences(preferences);
                }
            }).getDevicePreferences();
        }
    }

    private void bindSaveButton() {
        saveButton.setOnClickListener(view -> onSaveClick(view));
    }

    private void showLoading() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.device_form).setVisibility(View.GONE);
    }

    private void applyPreferences(DevicePreferences preferences) {
        if (preferences != null) {
            mediaWifiOnlyCheckBox.setChecked(preferences.isUploadTextAttachmentsWifiOnly());
            showMediaWifiControl();
        }
    }

    private void showMediaWifiLoading() {
        // The box is hidden and not clickable so the user cannot change it before the server value
        // is applied.
        mediaWifiOnlyCheckBox.setClickable(false);
        mediaWifiOnlyCheckBox.setVisibility(View.INVISIBLE);
        mediaWifiProgress.setVisibility(View.VISIBLE);
    }

    private void confirmMediaWifiChange(Runnable onConfirm) {
        TwoButtonDialogFragment.create(
                getString(R.string.edit_device_preferences_media_only_wifi_changed),
                getString(R.string.edit_device_preferences_media_only_wifi_changed_negative),
                getString(R.string.edit_device_preferences_media_only_wifi_changed_positive),
                new TwoButtonDialogFragment.TwoButtonListener() {
                    @Override public void onFirstClick() {
                    }

                    @Override public void onSecondClick() {
                        if (onConfirm != null) {
                            onConfirm.run();
                        }
                    }
                }).show(getSupportFragmentManager(), "are_you_sure");
    }

    private void saveName() {
        String name = nameInput.getText().toString();
        // An empty name leaves nameDone false, so finishIfDone cannot close the screen on this
        // save.
        if (validateName(name)) {
            // A name equal to the stored one counts as done without a request.
            if (name.equals(device.name)) {
                nameDone = true;
                nameChanged = false;
                finishIfDone();
            } else {
                nameChanged = true;
                showLoading();
                new EditDeviceRequest(device.childId, device.id, name,
                        new ApiCallback<Device>() {
                            // nameDone stays false; pressing save again resets both flags and
                            // retries both halves.
                            @Override public void onFailure(String errorMessage) {
                                showForm();
                                Toast.makeText(EditDeviceActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                            }

                            @Override public void onResponse(ResponseWrapper<Device> response) {
                                // The children are reloaded so the new device name shows elsewhere
                                // in the app.
                                ParentDataRepository.getInstance().loadChildren();
                                nameDone = true;
                                finishIfDone();
                            }
                        }).editDevice();
            }
        }
    }

    private void saveMediaWifiPreference() {
        if (!hasMediaWifiChange()) {
            mediaWifiDone = true;
            mediaWifiChanged = false;
            finishIfDone();
        } else {
            mediaWifiChanged = true;
            showLoading();
            // Sends only the Wi-Fi-only setting, using the checkbox's current state, for this
            // child's device.
            new DevicePreferencesUpdater.DevicePreferencesUpdaterBuilder(device.childId, device.id)
                    .setUploadAttachmentsWifiOnly(mediaWifiOnlyCheckBox.isChecked())
                    .build(new ApiCallback<DynamicObject>() {
                        @Override public void onFailure(String errorMessage) {
                            showForm();
                            Toast.makeText(EditDeviceActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }

                        @Override public void onResponse(ResponseWrapper<DynamicObject> response) {
                            mediaWifiDone = true;
                            finishIfDone();
                        }
                    }).update();
        }
    }

    private boolean validateName(String value) {
        // Only an empty string fails; a name of just spaces passes.
        if (TextUtils.isEmpty(value)) {
            Toast.makeText(this, R.string.please_provide_device_name, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static class AfterDeleteDialog extends ButtonDialogFragment {
        /**
         * onDismiss runs however the dialog closes, so the return to the main screen happens after
         * OK or back alike.
         */
        @Override public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            ParentDataRepository.getInstance().loadChildren();
            MainActivity.start(getActivity());
            getActivity().finish();
        }
    }
}
