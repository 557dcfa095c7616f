/*
 * Drives the device flows of the parent app end to end under Robolectric: adding a device and
 * verifying it once its code registers, renaming it with its Wi-Fi-only upload setting, and
 * deleting it behind a password prompt. A BackendStandIn server is started before each test and
 * stopped after it. Each test reaches Main through MainTestSupport.openMainFromLauncher and moves
 * between screens with follow, which consumes the next started-activity intent. Every tap that
 * calls the server is followed by AppTestSupport.awaitNetwork. Results are checked both in the
 * views and in ParentDataRepository's state.
 */
package com.tortenix.parent.view.main;

import static com.tortenix.parent.view.main.MainTestSupport.createChild;
import static com.tortenix.parent.view.main.MainTestSupport.createDevice;
import static com.tortenix.parent.view.main.MainTestSupport.dialogView;
import static com.tortenix.parent.view.main.MainTestSupport.follow;
import static com.tortenix.parent.view.main.MainTestSupport.openMainFromLauncher;
import static com.tortenix.parent.view.main.MainTestSupport.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tortenix.common.data.model.Child;
import com.tortenix.common.data.model.Device;
import com.tortenix.parent.AppTestSupport;
import com.tortenix.parent.view.device.AddDeviceStep1Activity;
import com.tortenix.parent.view.device.AddDeviceStep2Activity;
import com.tortenix.parent.view.device.EditDeviceActivity;
import com.tortenix.parentapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.core.ParentDataRepository;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    private static final String EMAIL = "devices@example.com";
    private BackendStandIn server;

    @Before
    public void setUp() {
        // A new server for every test, so accounts made under EMAIL in one test are not seen by
        // the next.
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // @After runs even when the test failed, so the server is always stopped.
        AppTestSupport.stopServer(server);
    }

    /**
     * Works on any root, so it serves both activity windows and dialog decor views from
     * dialogView; it throws ClassCastException if the id is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A paid parent with a child whose Android device is registered; Main opens on it. */
    private MainActivity mainWithRegisteredDevice() {
        AppTestSupport.paidParentLoggedIn(server, EMAIL, "secret1");
        Device device = createDevice(createChild("Gus"), "Gus's phone");
        // The registration code comes back in the DeviceCreator answer, and registering it before
        // Main opens means Main loads a child whose device is already registered.
        server.registerDevice(device.registrationCode, "android", true);
        return openMainFromLauncher();
    }

    /**
     * The dropdown entry is "Edit " plus the name read from the device title, so this follows
     * whatever device Main currently shows; follow fails the test if EditDeviceActivity was not
     * started.
     */
    private EditDeviceActivity openEditDevice(MainActivity main) {
        main.findViewById(R.id.current_device).performClick();
        tapText(dialogView(main, "dropdown_child"), "Edit " + text(main, R.id.current_device));
        return follow(EditDeviceActivity.class);
    }

    @Test
    public void addADeviceShowItsCodeAndVerifyOnceTheDeviceRegisters() {
        AppTestSupport.signUp(server, EMAIL, "secret1");
        server.markPaid(EMAIL);
        server.setFenteVelStatus(EMAIL, "active");
        AppTestSupport.logIn(EMAIL, "secret1");
        Child finn = createChild("Finn");
        MainActivity main = openMainFromLauncher();

        // Finn has no device yet, and tapping the anomaly message is the way into step 1 of adding
        // one.
        main.findViewById(R.id.anomaly_message).performClick();
        AddDeviceStep1Activity step1 = follow(AddDeviceStep1Activity.class);
        assertEquals("Finn's phone", text(step1, R.id.device_name));
        // The Safer Text choice appears because this parent's status was set to active above.
        assertEquals(View.VISIBLE, step1.findViewById(R.id.enable_fentevel_container).getVisibility());
        // Adding before answering the Safer Text question is refused with a toast, so a yes or no
        // must be chosen first.
        step1.findViewById(R.id.add_device).performClick();
        assertEquals("Please choose whether to turn on Safer Text", ShadowToast.getTextOfLatestToast());
        step1.findViewById(R.id.no).performClick();
        step1.findViewById(R.id.add_device).performClick();
        AppTestSupport.awaitNetwork();

        AddDeviceStep2Activity step2 = follow(AddDeviceStep2Activity.class);
        String code = text(step2, R.id.device_code);
        assertTrue(text(step2, R.id.device_code_expire).startsWith("The code expires on "));
        // Verifying before any device has used the code shows an error dialog, which must be
        // dismissed with OK before the retry.
        step2.findViewById(R.id.verify_device).performClick();
        AppTestSupport.awaitNetwork();
        tapText(dialogView(step2, "errorMessage"), "OK");

        // Registers the very code shown on screen; the same verify button then reports success in
        // a dialog under the same errorMessage tag.
        server.registerDevice(code, "android", true);
        step2.findViewById(R.id.verify_device).performClick();
        AppTestSupport.awaitNetwork();
        View connected = dialogView(step2, "errorMessage");
        assertEquals("Finn's phone is now connected", text(connected, app.common.R.id.message));
        tapText(connected, "OK");

        // Dismissing the success dialog starts Main, which now shows the new device as current.
        main = follow(MainActivity.class);
        assertEquals("Finn's phone", text(main, R.id.current_device));
        // The repository still holds Finn under the same id with the new device on him, so the
        // device was added to the existing child and not to a new one.
        Child reloaded = ParentDataRepository.getInstance().getChildrenState().getValue().get(0);
        assertEquals(finn.id, reloaded.id);
        assertEquals("Finn's phone", reloaded.devices.get(0).name);
    }

    @Test
    public void renameADeviceAndUploadMediaOnlyOverWifi() {
        MainActivity main = mainWithRegisteredDevice();
        EditDeviceActivity edit = openEditDevice(main);
        CheckBox wifiOnly = edit.findViewById(R.id.device_upload_media_only_wifi);
        assertEquals(View.VISIBLE, wifiOnly.getVisibility());
        assertFalse(wifiOnly.isChecked());

        ((EditText) edit.findViewById(R.id.device_name)).setText("Gus's tablet");
        // The box starts unchecked, so one click checks it.
        wifiOnly.performClick();
        edit.findViewById(R.id.save_device).performClick();
        AppTestSupport.awaitNetwork();
        // The edit screen finishes only once the save request has been answered, which is why the
        // network wait comes first.
        assertTrue(edit.isFinishing());

        main = follow(MainActivity.class);
        assertEquals("Gus's tablet", text(main, R.id.current_device));
        // Reopening the edit screen reads the flag back from saved data, so this proves the
        // setting was stored and not just kept in the old view.
        assertTrue(((CheckBox) openEditDevice(main).findViewById(R.id.device_upload_media_only_wifi)).isChecked());
    }

    @Test
    public void deleteADeviceWithThePassword() {
        MainActivity main = mainWithRegisteredDevice();
        EditDeviceActivity edit = openEditDevice(main);

        // Deleting goes through two dialogs: a yes/no confirmation, then a password prompt.
        edit.findViewById(R.id.delete_device).performClick();
        tapText(dialogView(edit, "delete_device"), "Yes");
        View password = dialogView(edit, "password_dialog");
        ((EditText) password.findViewById(R.id.password)).setText("wrong");
        tapText(password, "Confirm");
        // With a wrong password only a non-empty toast is required, and the selected child must
        // still have its one device.
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertEquals(1, ParentDataRepository.getInstance().getSelectedChild().getValue().devices.size());

        // The flow starts again from the delete button, confirming once more before the password
        // prompt appears.
        edit.findViewById(R.id.delete_device).performClick();
        tapText(dialogView(edit, "delete_device"), "Yes");
        password = dialogView(edit, "password_dialog");
        ((EditText) password.findViewById(R.id.password)).setText("secret1");
        tapText(password, "Confirm");
        View done = dialogView(edit, "after_delete");
        // The closing message names the device being removed, taken from the registered device's
        // name.
        assertEquals("You may now delete TorteNix from Gus's phone.", text(done, app.common.R.id.message));
        tapText(done, "OK");

        follow(MainActivity.class);
        // Once back on Main, the first child's device list is empty.
        assertTrue(ParentDataRepository.getInstance().getChildrenState().getValue().get(0).devices.isEmpty());
    }
}
