/*
 * Shows a device's registration code, its expiry and install instructions, then lets the parent
 * confirm that the device is connected. Intent extras choose the mode. The normal flow checks
 * registration, or MDM installation when check_mdm_installed is set, and answers with a connected
 * or a not-registered dialog. The reinstall flow instead opens manual-restriction instructions for
 * a selected iOS device, or returns a result to the caller. Each resume also runs a quiet
 * registration check, and network checks hide the form behind a loading view until a listener
 * callback runs.
 */
package com.tortenix.parent.view.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ParentDataRepository;
import app.query.UrlQueryParams;
import app.remote.requests.DeviceRegistrationCheck;
import app.remote.requests.MdmInstalledCheck;
import app.ui.ButtonDialogFragment;
import app.ui.NoUnderlineUrlSpan;
import utils.UrlOpener;
import com.tortenix.common.data.model.Child;
import com.tortenix.common.data.model.Device;
import com.tortenix.parent.view.main.MainActivity;
import com.tortenix.parentapp.R;

import ui.base.BaseActivity;

public class AddDeviceStep2Activity extends BaseActivity {

    /**
     * Dialog shown once the device is connected; its OK button starts the main screen. It casts
     * its host activity, so it must be shown from this activity.
     */
    public static final class ConnectedDialogFragment extends ButtonDialogFragment {

        @Override
        public void onFirstButtonClick() {
            ((AddDeviceStep2Activity) getActivity()).navigateToMain();
            super.onFirstButtonClick();
        }
    }

    /**
     * Request code used by launchReinstall. REQUESTCODE_RECONNECTED is passed as the result code
     * when a non-iOS reinstall is confirmed.
     */
    private static final int REQUESTCODE_MANUAL_RESTRICTIONS = 9000;
    private static final int REQUESTCODE_RECONNECTED = 9001;
    TextView deviceCodeText;
    TextView deviceCodeExpireText;
    TextView installText;
    TextView instructionsStep1Text;
    TextView instructionsStep2Text;
    Button verifyDeviceButton;
    ViewGroup codeContainer;
    ViewGroup codeContainerAndroid;
    ViewGroup codeContainerIos;
    private String title;
    /**
     * Set only through launchReinstall, from its reconnectAndroid argument, and it changes what
     * the verify button does.
     */
    private boolean isReinstallFlow;
    private boolean checkMdmInstalled;
    private Child child;
    private Device device;

    /**
     * Used when check_mdm_installed is set. If MDM is installed, the children are reloaded and the
     * connected dialog is shown; if not, the not-registered dialog is shown; errors are toasted.
     */
    private void checkDeviceRegistration() {
        showLoading();

        new MdmInstalledCheck(device.childId, device.id, new MdmInstalledCheck.MdmListener() {
            @Override
            public void onMdmNotInstalled() {
                showForm();
                showNotRegisteredDialog(device.name);
            }

            @Override
            public void onMdmInstalled() {
                ParentDataRepository.getInstance().loadChildren();
                showForm();
                showConnectedDialog(device.name);
            }

            @Override
            public void onError(String errorMessage) {
                showForm();
                Toast.makeText(AddDeviceStep2Activity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }).checkMdmInstalled();
    }

    /**
     * showAsAlert only affects the not-registered case. A registered device still gets the
     * connected dialog in a quiet call from onResume, unless checkMdmInstalled leaves that
     * decision to checkDeviceRegistration. Example: with checkMdmInstalled true and the device
     * registered on resume, the children are reloaded and no dialog appears.
     */
    private void verifyConnection(final boolean showAsAlert) {
        showLoading();

        new DeviceRegistrationCheck(device.childId, device.id, new DeviceRegistrationCheck.RegistrationListener() {
            @Override
            public void onRegistered() {
                ParentDataRepository.getInstance().loadChildren();
                showForm();
                if (!checkMdmInstalled) {
                    showConnectedDialog(device.name);
                }
            }

            @Override
            public void onNotRegistered(String errorCode, String errorMessage) {
                showForm();
                if (showAsAlert) {
                    showNotRegisteredDialog(device.name);
                }
            }

            @Override
            public void onError(String errorMessage) {
                showForm();
                Toast.makeText(AddDeviceStep2Activity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }).checkRegistration();
    }

    /**
     * Builds the instructions address from the id of the device selected in ParentDataRepository,
     * not the device extra, then appends the shared query string and one fixed parameter.
     */
    private static String getManualRestrictionsUrl() {
        return String.format("https://www.family-monitor.example/devices/%s/manual_restrictions_instructions%s&skip_adult_steps=1", String.valueOf(ParentDataRepository.getInstance().getSelectedDevice().getValue().id), UrlQueryParams.getQueryString());
    }

    private void showForm() {
        findViewById(R.id.loading).setVisibility(View.GONE);
        findViewById(R.id.device_form).setVisibility(View.VISIBLE);
    }

    private void setInstallText() {
        this.installText.setText(getString(R.string.install_tortenix_on_xs_device, child.name));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_device_step_2);

        this.deviceCodeText = findViewById(R.id.device_code);
        this.deviceCodeExpireText = findViewById(R.id.device_code_expire);
        this.installText = findViewById(R.id.install);
        this.instructionsStep1Text = findViewById(R.id.instructions_step_1);
        this.instructionsStep2Text = findViewById(R.id.instructions_step_2);
        this.verifyDeviceButton = findViewById(R.id.verify_device);
        this.codeContainer = findViewById(R.id.code_container);
        this.codeContainerAndroid = findViewById(R.id.code_container_android);
        this.codeContainerIos = findViewById(R.id.code_container_ios);

        title = getIntent().getStringExtra("title");
        isReinstallFlow = getIntent().getBooleanExtra("is_reinstall_flow", false);
        checkMdmInstalled = getIntent().getBooleanExtra("check_mdm_installed", false);
        child = (Child) getIntent().getSerializableExtra("child");
        device = (Device) getIntent().getSerializableExtra("device");

        setupViews();
        setupVerifyButton();
        setInstallText();
    }

    /**
     * The expiry text is set only when the device has an expiry; otherwise the text from the
     * layout stays.
     */
    private void setupViews() {
        deviceCodeText.setText(device.registrationCode);
        if (device.registrationCodeExpiresAt != null) {
            deviceCodeExpireText.setText(getString(R.string.code_expires_x,
                    java.text.DateFormat.getDateTimeInstance().format(device.registrationCodeExpiresAt)));
        }
        setupIosLayout();
    }

    private void setupIosLayout() {
        ((ViewGroup) codeContainer.getParent()).removeView(codeContainer);
        codeContainerIos.addView(codeContainer);
        // A title from the intent overrides the default add-device title.
        if (title != null) {
            setTitle(title);
        } else {
            setTitle(R.string.add_device);
        }

        // The first instruction string is formatted with the child's name and parsed as HTML, so
        // its markup becomes spans before NoUnderlineUrlSpan processes them.
        this.instructionsStep1Text.setText(NoUnderlineUrlSpan.stripUnderlines(Html.fromHtml(getString(R.string.instructions_generic_1, child.name))));
        this.instructionsStep2Text.setText(R.string.instructions_generic_2);
    }

    private void setupVerifyButton() {

        this.verifyDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReinstallFlow) {
                    // The OS test also uses the selected device from the repository rather than
                    // the device extra. Non-iOS devices end here and return the reconnected result
                    // to the caller.
                    if ("ios".equals(ParentDataRepository.getInstance().getSelectedDevice().getValue().operatingSystem)) {
                        UrlOpener.openUrl(AddDeviceStep2Activity.this, getManualRestrictionsUrl());
                    } else {
                        setResult(REQUESTCODE_RECONNECTED);
                        finish();
                    }
                } else {
                    if (checkMdmInstalled) {
                        checkDeviceRegistration();
                    } else {
                        verifyConnection(true);
                    }
                }
            }
        });
    }

    /**
     * Runs on the first start and on each return to the screen, so verification happens without
     * pressing the button; see verifyConnection for what a quiet check still shows.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Checks quietly whether the device got registered meanwhile
        verifyConnection(false);
    }

    private void showNotRegisteredDialog(String deviceName) {
        // show commits a fragment transaction, which throws IllegalStateException once the
        // activity state has been saved, so a callback arriving then drops the dialog instead of
        // crashing.
        try {
            ButtonDialogFragment.withMessageAndTwoButtons(new ButtonDialogFragment(),
                    getString(R.string.it_seems_x_has_not_been_registered, deviceName),
                    getString(R.string.ok),
                    null)
                    .show(getSupportFragmentManager(), "errorMessage");
        } catch (IllegalStateException ignored) {
        }
    }

    private void showLoading() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.device_form).setVisibility(View.GONE);
    }

    private void showConnectedDialog(String deviceName) {
        // Same guard as showNotRegisteredDialog. Both dialogs share the tag "errorMessage".
        try {
            ButtonDialogFragment.withMessageAndTwoButtons(new ConnectedDialogFragment(),
                    getString(R.string.x_is_now_connected, deviceName),
                    getString(R.string.ok),
                    null)
                    .show(getSupportFragmentManager(), "errorMessage");
        } catch (IllegalStateException ignored) {
        }
    }

    public static void launch(Activity activity, Child child, Device device) {
        // Normal add flow: no title, no reinstall, a registration check rather than an MDM check,
        // and request code 0.
        launchWithOptions(activity, null, false, false, child, device);
    }

    public static void launchWithOptions(Activity activity, String title, boolean isReinstallFlow, boolean checkMdmInstalled, Child child, Device device) {
        startActivityInternal(activity, title, isReinstallFlow, checkMdmInstalled, child, device, 0);
    }

    private static void startActivityInternal(Activity activity, String title, boolean isReinstallFlow, boolean checkMdmInstalled, Child child, Device device, int requestCode) {
        Intent intent = new Intent(activity, AddDeviceStep2Activity.class);
        intent.putExtra("title", title);
        intent.putExtra("child", child);
        intent.putExtra("device", device);
        intent.putExtra("is_reinstall_flow", isReinstallFlow);
        intent.putExtra("check_mdm_installed", checkMdmInstalled);
        // The activity is always started for a result, so the caller's onActivityResult receives
        // the request code given here.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchReinstall(Activity activity, String title, boolean reconnectAndroid, Child child, Device device) {
        // reconnectAndroid becomes the reinstall flag, and the MDM check is always off on this
        // path.
        startActivityInternal(activity, title, reconnectAndroid, false, child, device, REQUESTCODE_MANUAL_RESTRICTIONS);
    }

    public void navigateToMain() {
        MainActivity.start(this);
    }
}
