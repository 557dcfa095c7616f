/*
 * Lets a parent create a child profile, or edit or delete an existing one, depending on whether a
 * Child arrived in the launch intent. Name, birth date and timezone live in a serializable
 * ChildFormState. The pickers and the submit button update that state, fillFields copies it back
 * into the inputs, and it survives recreation through the saved instance state. Submit validates
 * the state, hides the form behind a loading view and sends an edit or a create request. Success
 * reloads the children and moves to the main screen, or, after a create, to adding a device for
 * the new child.
 */
package com.tortenix.parent.view.child;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.core.ParentDataRepository;
import app.core.TimezoneHelper;
import api.ApiCallback;
import app.remote.requests.Callback2;
import app.remote.requests.ChildCreator;
import app.remote.requests.ChildRemover;
import app.remote.requests.EditChildRequest;
import app.ui.ButtonDialogFragment;
import com.tortenix.common.data.model.Child;
import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.parent.view.device.AddDeviceStep1Activity;
import com.tortenix.parent.view.main.MainActivity;
import com.tortenix.parentapp.R;

import java.io.Serializable;
import java.util.Date;
import java.util.GregorianCalendar;

import timezone.TimezonePickerDialog;
import ui.base.BaseActivity;

public class AddEditChildActivity extends BaseActivity implements com.codetroopers.betterpickers.datepicker.DatePickerDialogFragment.DatePickerDialogHandler, DialogInterface.OnClickListener {

    /**
     * Form values are kept apart from the views so they can go into the saved-instance Bundle. The
     * timezone starts at TimezoneHelper's default, so in add mode the timezone check fails only if
     * that default is empty.
     */
    public static class ChildFormState implements Serializable {
        public String name;
        public Date birthDate;
        public String timezone = new TimezoneHelper().getDefaultTimezone();
    }

    /**
     * Confirmation dialog built in setupRemoveButton with "no" as the first button and "yes" as
     * the second, so only "yes" deletes. It casts its host activity, so it must be shown from this
     * activity.
     */
    public static class DeleteChildConfirmDialog extends ButtonDialogFragment {
        @Override
        public void onSecondButtonClick() {
            super.onSecondButtonClick();
            ((AddEditChildActivity) getActivity()).deleteChild();
        }
    }

    View birthDateHelpView;
    EditText nameInput;
    EditText birthDateInput;
    EditText timezoneInput;
    /**
     * Set only from the launch intent. Non-null means edit mode, and it supplies the id for edit
     * and delete requests.
     */
    Child child;
    ChildFormState formState = new ChildFormState();

    /**
     * Called from the confirmation dialog. On success the children are reloaded and the main
     * screen is started before this one finishes; on failure the form comes back with the server
     * message.
     */
    private void deleteChild() {
        showLoading();
        new ChildRemover(child.id, new Callback2() {
            @Override
            public void onSuccess() {
                ParentDataRepository.getInstance().loadChildren();
                MainActivity.start(AddEditChildActivity.this);
                finish();
            }

            @Override
            public void onFailure(String error) {
                showForm();
                Toast.makeText(AddEditChildActivity.this, error, Toast.LENGTH_LONG).show();
            }
        }).submit();
    }

    private void showForm() {
        findViewById(R.id.loading).setVisibility(View.GONE);
        findViewById(R.id.child_form).setVisibility(View.VISIBLE);
    }

    private boolean isEditMode() {
        return child != null;
    }

    @Override
    public void onDialogDateSet(int reference, int year, int monthOfYear, int dayOfMonth) {
        // Calendar months are zero-based and the time fields start at zero, so (2015, 3, 9) gives
        // 9 April 2015 at midnight local time. The name is read back before fillFields, because
        // fillFields rewrites the name input from formState and would otherwise undo text typed
        // since the last refill.
        formState.birthDate = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
        formState.name = nameInput.getText().toString();
        fillFields();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped row, mapped to a timezone key by the picker. The picker
        // fragment is found by the tag it was shown with and removed explicitly. As in the date
        // handler, the typed name is saved first so that fillFields keeps it.
        formState.timezone = TimezonePickerDialog.getTimezoneAt(which);
        FragmentManager fragMgr = getSupportFragmentManager();
        fragMgr.beginTransaction().remove(fragMgr.findFragmentByTag("timezone_picker")).commit();
        formState.name = nameInput.getText().toString();
        fillFields();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_child);

        this.nameInput = findViewById(R.id.child_name);
        this.birthDateInput = findViewById(R.id.child_birth_date);
        this.timezoneInput = findViewById(R.id.child_timezone);
        this.birthDateHelpView = findViewById(R.id.birtdate_help);

        // Absent in add mode, so child stays null. prepareFormState must run after this line and
        // before fillFields so that edit mode shows the stored values.
        child = (Child) getIntent().getSerializableExtra("child");

        prepareFormState();

        setupBirthDateHelp();
        setupBirthDatePicker();
        setupTimezonePicker();
        setupSubmitButton();
        setupRemoveButton();

        fillFields();
    }

    /**
     * Each field is written only when its value is set, so empty add-mode inputs keep their hints.
     * The timezone input shows the display name that TimezoneHelper maps to the stored key, not
     * the key itself.
     */
    private void fillFields() {
        if (formState.name != null) {
            nameInput.setText(this.formState.name);
        }
        if (formState.birthDate != null) {
            birthDateInput.setText(DateFormat.getMediumDateFormat(this).format(formState.birthDate));
        }
        if (formState.timezone != null) {
            timezoneInput.setText(new TimezoneHelper().getTimezoneNames().get(formState.timezone));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces the state built in onCreate with the copy saved under the same key in
        // onSaveInstanceState, so later picker callbacks and submits use the values from before
        // recreation.
        formState = (ChildFormState) savedInstanceState.getSerializable("TEMP_CHILD");
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("TEMP_CHILD", formState);
    }

    /**
     * In edit mode the submit button gets the submit label, the remove button is shown and the
     * stored child's values seed the form. In add mode the remove button is hidden, so its
     * listener only runs when a child is set.
     */
    private void prepareFormState() {
        if (isEditMode()) {
            ((TextView) findViewById(R.id.add_child)).setText(R.string.submit);
            findViewById(R.id.remove_child).setVisibility(View.VISIBLE);
            this.formState.name = child.name;
            this.formState.birthDate = child.birthDate;
            this.formState.timezone = child.timezone;
        } else {
            findViewById(R.id.remove_child).setVisibility(View.GONE);
        }
    }

    private void setupBirthDateHelp() {
        this.birthDateHelpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips showing the dialog once the activity is finishing.
                if (isFinishing()) { return; }
                ButtonDialogFragment.withMessageAndTwoButtons(new ButtonDialogFragment(),
                        getString(R.string.tortenix_automatically_stops_at_18),
                        getString(R.string.ok),
                        null)
                        .show(getSupportFragmentManager(), "birthdate_help");
            }
        });
    }

    private void setupBirthDatePicker() {
        this.birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The builder is given only the fragment manager and a style; this activity
                // implements the date handler interface, whose onDialogDateSet stores the result.
                com.codetroopers.betterpickers.datepicker.DatePickerBuilder datePickerBuilder = new com.codetroopers.betterpickers.datepicker.DatePickerBuilder()
                        .setFragmentManager(getSupportFragmentManager())
                        .setStyleResId(R.style.BetterPickersDialogFragment_Light);
                datePickerBuilder.show();
            }
        });
    }

    private void setupTimezonePicker() {

        this.timezoneInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current timezone, and its tag lets onClick find and
                // remove it after a choice.
                new TimezonePickerDialog()
                        .selectTimezone(formState.timezone)
                        .show(getSupportFragmentManager(), "timezone_picker");
            }
        });
    }

    private void setupSubmitButton() {
        findViewById(R.id.add_child).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The name is read from the input at submit time, while the birth date and
                // timezone come only from the pickers through formState.
                formState.name = ((EditText) findViewById(R.id.child_name)).getText().toString();

                if (validateForm(formState.name, formState.birthDate, formState.timezone)) {

                    // The loading view replaces the form until a callback runs; each failure path
                    // calls showForm to bring the form back.
                    showLoading();

                    if (isEditMode()) {
                        new EditChildRequest(child.id, formState.name, formState.birthDate, formState.timezone, new ApiCallback<Child>() {
                            @Override
                            public void onSuccess(ResponseWrapper<Child> response) {
                                ParentDataRepository.getInstance().loadChildren();
                                MainActivity.start(AddEditChildActivity.this);
                                finish();
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                showForm();
                                Toast.makeText(AddEditChildActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        }).editChild();
                    } else {
                        new ChildCreator(formState.name, formState.birthDate, formState.timezone, new ApiCallback<Child>() {
                            @Override
                            public void onSuccess(ResponseWrapper<Child> response) {
                                ParentDataRepository.getInstance().loadChildren();
                                // The returned child's name is overwritten with the entered one
                                // before it goes to the device screen, which builds its texts from
                                // child.name.
                                response.get(0).name = formState.name;
                                AddDeviceStep1Activity.launch(AddEditChildActivity.this, response.get(0));
                                finish();
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                showForm();
                                Toast.makeText(AddEditChildActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        }).submit();
                    }
                }
            }
        });
    }

    private void setupRemoveButton() {
        findViewById(R.id.remove_child).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is refused while the child still has devices, and a one-button notice
                // is shown instead of the confirmation.
                if (!child.devices.isEmpty()) {
                    ButtonDialogFragment.withMessageAndTwoButtons(new ButtonDialogFragment(),
                            getString(R.string.you_must_first_delete_the_devices),
                            getString(R.string.ok),
                            null)
                            .show(getSupportFragmentManager(), "cant_delete");
                } else {
                    ButtonDialogFragment.withMessageAndTwoButtons(new DeleteChildConfirmDialog(),
                            getString(R.string.are_you_sure_you_want_to_delete),
                            getString(R.string.no),
                            getString(R.string.yes))
                            .show(getSupportFragmentManager(), "are_you_sure");
                }
            }
        });
    }

    private void showLoading() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.child_form).setVisibility(View.GONE);
    }

    /**
     * Starts add mode: there is no child extra, so isEditMode is false.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, AddEditChildActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The child travels as a Serializable extra under the key that onCreate reads.
     */
    public static void launchEdit(Activity activity, Child child) {
        Intent intent = new Intent(activity, AddEditChildActivity.class);
        intent.putExtra("child", child);
        activity.startActivity(intent);
    }

    /**
     * Checks run in the order name, birth date, future birth date, timezone, and only the first
     * failure is toasted. A birth date of today passes, since midnight today is not after now; a
     * birth date of tomorrow fails.
     */
    private boolean validateForm(String childName, Date birthdate, String timezoneKey) {
        boolean formIsValid = true;
        if (TextUtils.isEmpty(childName)) {
            formIsValid = false;
            Toast.makeText(this, R.string.please_provide_child_name, Toast.LENGTH_LONG).show();
        } else if (birthdate == null) {
            formIsValid = false;
            Toast.makeText(this, R.string.please_provide_child_birthdate, Toast.LENGTH_LONG).show();
        } else if (new Date().before(birthdate)) {
            formIsValid = false;
            Toast.makeText(this, R.string.please_provide_correct_child_birthdate, Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(timezoneKey)) {
            formIsValid = false;
            Toast.makeText(this, R.string.please_provide_child_timezone, Toast.LENGTH_LONG).show();
        }
        return formIsValid;
    }

}
