/*
 * Robolectric tests for adding, editing and removing a child, each run against a fresh local
 * server with a paid parent logged in. The tests open Main and reach the child form from the empty
 * screen or from the child dropdown. They fill the form, wait for the network and follow to the
 * next activity. Then they check both the screens and the children that ParentDataRepository
 * holds. The main looper is idled after each dialog step, so posted work runs before the next
 * dialog is looked up.
 */
package com.tortenix.parent.view.main;

import static com.tortenix.parent.view.main.MainTestSupport.createChild;
import static com.tortenix.parent.view.main.MainTestSupport.createDevice;
import static com.tortenix.parent.view.main.MainTestSupport.dialogView;
import static com.tortenix.parent.view.main.MainTestSupport.follow;
import static com.tortenix.parent.view.main.MainTestSupport.openMainFromLauncher;
import static com.tortenix.parent.view.main.MainTestSupport.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tortenix.common.data.model.Child;
import com.tortenix.parent.AppTestSupport;
import com.tortenix.parent.view.child.AddEditChildActivity;
import com.tortenix.parent.view.device.AddDeviceStep1Activity;
import com.tortenix.parentapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.ParentDataRepository;
import app.core.TimezoneHelper;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class ChildJobsTest {

    /**
     * New for every test, so each test starts with no children unless it creates them.
     */
    private BackendStandIn server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        AppTestSupport.paidParentLoggedIn(server, "kids@example.com", "secret1");
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer(server);
    }

    @Test
    public void addChildFromTheEmptyMainScreenOpensStep1ForIt() {
        MainActivity main = openMainFromLauncher();
        tapText(main.findViewById(R.id.fragment_container), "Add child");
        // The Add child entry is there only because the parent has no child yet.
        AddEditChildActivity form = follow(AddEditChildActivity.class);

        form.findViewById(R.id.add_child).performClick(); // refused: no name yet
        ((EditText) form.findViewById(R.id.child_name)).setText("Cleo");
        form.findViewById(R.id.child_birth_date).performClick();
        // Idling runs the posted work that shows the date picker before the latest dialog is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so 4 is May.
        datePicker.updateDate(2014, 4, 20);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        form.findViewById(R.id.child_timezone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView zones = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog lists zones in TimezoneHelper's order, so Asia/Tokyo's index there is both
        // its position and its id in the list.
        int tokyo = new TimezoneHelper().getTimezoneIds().indexOf("Asia/Tokyo");
        zones.performItemClick(null, tokyo, tokyo);
        shadowOf(Looper.getMainLooper()).idle();
        // The field shows the zone's display name, while the saved child keeps the zone id,
        // checked at the end.
        assertEquals(new TimezoneHelper().getTimezoneNames().get("Asia/Tokyo"),
                ((TextView) form.findViewById(R.id.child_timezone)).getText().toString());

        form.findViewById(R.id.add_child).performClick();
        // The save request must finish before the form moves on to step 1.
        AppTestSupport.awaitNetwork();

        // After a new child is saved, the form goes straight to connecting a device for it.
        AddDeviceStep1Activity step1 = follow(AddDeviceStep1Activity.class);
        assertEquals("Connect Cleo's device", ((TextView) step1.findViewById(R.id.connect_xs_device)).getText().toString());
        // The new child is the only one, so it sits at index 0.
        Child cleo = ParentDataRepository.getInstance().getChildrenState().getValue().get(0);
        assertEquals("Cleo", cleo.name);
        assertEquals("Asia/Tokyo", cleo.timezone);
    }

    @Test
    public void editAChildThenRemoveIt() {
        createChild("Dan");
        MainActivity main = openMainFromLauncher();
        main.findViewById(R.id.current_child).performClick();
        tapText(dialogView(main, "dropdown_child"), "Edit Dan");
        AddEditChildActivity form = follow(AddEditChildActivity.class);
        // When editing an existing child, the button reads Submit.
        assertEquals("Submit", ((TextView) form.findViewById(R.id.add_child)).getText().toString());

        ((EditText) form.findViewById(R.id.child_name)).setText("Daniel");
        form.findViewById(R.id.add_child).performClick();
        AppTestSupport.awaitNetwork();
        // Saving an edit returns to Main, whose child selector then shows the new name.
        main = follow(MainActivity.class);
        assertEquals("Daniel", ((TextView) main.findViewById(R.id.current_child)).getText().toString());

        main.findViewById(R.id.current_child).performClick();
        tapText(dialogView(main, "dropdown_child"), "Edit Daniel");
        form = follow(AddEditChildActivity.class);
        form.findViewById(R.id.remove_child).performClick();
        // Removal asks for confirmation first; only Yes deletes the child.
        tapText(dialogView(form, "are_you_sure"), "Yes");
        follow(MainActivity.class);
        assertTrue(ParentDataRepository.getInstance().getChildrenState().getValue().isEmpty());
    }

    @Test
    public void aChildWithDevicesIsNotRemoved() {
        // A device linked to the child is what makes the removal refused.
        createDevice(createChild("Eve"), "Eve's phone");
        MainActivity main = openMainFromLauncher();
        main.findViewById(R.id.current_child).performClick();
        tapText(dialogView(main, "dropdown_child"), "Edit Eve");
        AddEditChildActivity form = follow(AddEditChildActivity.class);

        form.findViewById(R.id.remove_child).performClick();
        assertEquals("You must first delete the child's devices.",
                ((TextView) dialogView(form, "cant_delete").findViewById(app.common.R.id.message)).getText().toString());
        // Any pending request is allowed to finish first, so the count of one shows that the child
        // really stayed.
        AppTestSupport.awaitNetwork();
        assertEquals(1, ParentDataRepository.getInstance().getChildrenState().getValue().size());
    }
}
