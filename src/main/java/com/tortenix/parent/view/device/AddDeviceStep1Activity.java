/*
 * Collects a device name for the Child passed in the intent, plus a yes or no FenteVel choice for
 * users who have FenteVel, then creates the device through DeviceCreator. While the request runs,
 * the form is hidden behind a loading view. Success updates the cached selection, reloads the
 * children and moves to step 2 with the child and the created device. Failure restores the form
 * and shows the server message.
 */
package com.tortenix.parent.view.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ParentDataRepository;
import app.core.SessionManager;
import api.ApiCallback;
import app.remote.requests.DeviceCreator;
import com.tortenix.common.data.model.Child;
import com.tortenix.common.data.model.Device;
import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.parentapp.R;

import ui.base.BaseActivity;

public class AddDeviceStep1Activity extends BaseActivity {

    TextView connectXsDeviceText;
    EditText deviceNameInput;
    View fentevelContainer;
    RadioButton fentevelYesRadio;
    RadioButton fentevelNoRadio;
    Button addDeviceButton;

    /**
     * Three states: null until the user picks, then true or false. Users without FenteVel get
     * false at once, so validation never blocks them.
     */
    Boolean fentevelEnabled = null;
    /**
     * Taken from the launch intent. Its id is sent with the new device, and the child itself is
     * forwarded to step 2.
     */
    private Child child;

    private void showForm() {
        findViewById(R.id.loading).setVisibility(View.GONE);
        findViewById(R.id.device_form).setVisibility(View.VISIBLE);
    }

    /**
     * Requires the child extra set by launch. The device name is prefilled from the child's name,
     * so the user can submit without typing.
     */
    private void loadChildFromIntent() {
        child = (Child) getIntent().getSerializableExtra("child");
        this.connectXsDeviceText.setText(getString(R.string.connect_xs_device, child.name));
        this.deviceNameInput.setText(getString(R.string.xs_phone, child.name));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_device_step_1);

        this.connectXsDeviceText = findViewById(R.id.connect_xs_device);
        this.deviceNameInput = findViewById(R.id.device_name);
        this.fentevelContainer = findViewById(R.id.enable_fentevel_container);
        this.fentevelYesRadio = findViewById(R.id.yes);
        this.fentevelNoRadio = findViewById(R.id.no);
        this.addDeviceButton = findViewById(R.id.add_device);

        loadChildFromIntent();
        setupFentevelChoice();
        setupAddButton();
    }

    private void setupFentevelChoice() {
        // Listeners are attached only in this branch; the other branch hides the choice and leaves
        // the radios without listeners.
        if (SessionManager.getInstance().getCurrentUser().hasFenteVel()) {
            fentevelYesRadio.setOnCheckedChangeListener(fentevelChangeListener);
            fentevelNoRadio.setOnCheckedChangeListener(fentevelChangeListener);
        } else {
            fentevelContainer.setVisibility(View.GONE);
            fentevelEnabled = false;
        }
    }

    /**
     * Shared by both radio buttons. Only the check event counts, so the uncheck that the other
     * radio fires when switching cannot overwrite the value. The field initializer runs before
     * onCreate, so setupFentevelChoice never attaches a null listener.
     */
    private CompoundButton.OnCheckedChangeListener fentevelChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                fentevelEnabled = buttonView.equals(fentevelYesRadio);
            }
        }
    };

    private void setupAddButton() {
        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so edits to the prefilled name are the ones sent.
                final String deviceName = deviceNameInput.getText().toString();

                if (validateDevice(deviceName, fentevelEnabled)) {

                    // The form stays hidden until a callback runs; only the failure path brings it
                    // back, because success finishes the activity.
                    showLoading();

                    new DeviceCreator(child.id, deviceName, fentevelEnabled, new ApiCallback<Device>() {
                        @Override
                        public void onSuccess(ResponseWrapper<Device> response) {
                            // The new device is added to the cached selected child and selected
                            // before the reload, so screens reading the selection see it. This is
                            // skipped when the device's child is not the selected one.
                            Child selected = ParentDataRepository.getInstance().getSelectedChild().getValue();
                            if (selected != null && selected.id == child.id) {
                                selected.devices.add(response.get(0));
                                ParentDataRepository.getInstance().selectDevice(response.get(0).id);
                            }
                            ParentDataRepository.getInstance().loadChildren();
                            // The child passed on is the one from the intent, not a copy from the
                            // reload.
                            AddDeviceStep2Activity.launch(AddDeviceStep1Activity.this, child, response.get(0));
                            finish();
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            showForm();
                            Toast.makeText(AddDeviceStep1Activity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    }).submit();
                }
            }
        });
    }

    private void showLoading() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.device_form).setVisibility(View.GONE);
    }

    /**
     * Callers must pass a child, because loadChildFromIntent reads its name straight away.
     */
    public static void launch(Activity activity, Child child) {
        Intent intent = new Intent(activity, AddDeviceStep1Activity.class);
        intent.putExtra("child", child);
        activity.startActivity(intent);
    }

    /**
     * The name is checked first, then the FenteVel choice. Only the first failure is reported.
     */
    private boolean validateDevice(String deviceName, Boolean fentevelEnabled) {
        boolean deviceIsValid = true;
        if (TextUtils.isEmpty(deviceName)) {
            deviceIsValid = false;
            Toast.makeText(this, R.string.please_provide_device_name, Toast.LENGTH_LONG).show();
        } else if (fentevelEnabled == null) {
            deviceIsValid = false;
            Toast.makeText(this, R.string.please_choose_fentevel_or_not, Toast.LENGTH_LONG).show();
        }
        return deviceIsValid;
    }

}
