/*
 * Tests the Superpowers tab on Main: status text from the server and from a status push, the
 * override picker, the inappropriate-content setting and its device-dependent label, the About
 * dialog, and adding, editing, ordering, enabling, disabling and deleting schedules. setUp gives
 * each test a paid parent with Sam and a registered Android phone, keeping the server's device id
 * for direct ScheduleCreator calls. Each test then calls openSuperpowersTab, which sets the main
 * field every helper reads, so it must come first. Times are set through the real
 * TimePickerDialog, and validation errors are read from the error_dialog dialog.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.messaging.RemoteMessage;
import com.tortenix.common.data.model.Child;
import com.tortenix.common.data.model.Device;
import com.tortenix.parent.AppTestSupport;
import com.tortenix.parent.systemConnections.PushMessagingService;
import com.tortenix.parent.view.child.AddEditChildActivity;
import com.tortenix.parentapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.remote.requests.ScheduleCreator;
import app.superpowers.schedule.ScheduleItemView;
import standin.BackendStandIn;

/** The Superpowers jobs, from Main's Superpowers tab, with a paid parent and a registered device. */
@RunWith(RobolectricTestRunner.class)
public class SuperpowersJobsTest {

    private BackendStandIn server;
    private Child child;
    private long deviceId;
    /**
     * Null until openSuperpowersTab runs.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        AppTestSupport.paidParentLoggedIn(server, "powers@example.com", "secret1");
        child = createChild("Sam");
        // deviceId is the id registerDevice returns; it is used for ScheduleCreator, not the app's
        // Device object.
        deviceId = server.registerDevice(createDevice(child, "Sam's phone").registrationCode, "android", true);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer(server);
    }

    /**
     * Index 1 of the bottom bar is Superpowers; the click goes to the item's first child, as in
     * the other tests.
     */
    private void openSuperpowersTab() {
        main = openMainFromLauncher();
        ViewGroup bar = main.findViewById(R.id.bottom_navigation);
        ((ViewGroup) bar.getChildAt(1)).getChildAt(0).performClick();
        AppTestSupport.awaitNetwork();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Searches only inside the fragment container, so texts in the top bar or the tabs are never
     * matched.
     */
    private void tap(String text) {
        tapText(main.findViewById(R.id.fragment_container), text);
    }

    /** The schedule cards, top to bottom, as "name days start end". */
    private List<String> cards() {
        List<String> out = new ArrayList<>();
        ViewGroup wrapper = main.findViewById(R.id.schedules_wrapper);
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            View card = wrapper.getChildAt(i);
            // Children of the wrapper that are not ScheduleItemView are skipped, so only cards are
            // listed; each entry reads like "Alpha Mon 8:00 AM 9:00 AM".
            if (!(card instanceof ScheduleItemView)) continue;
            out.add(((TextView) card.findViewById(R.id.item_superpowers_schedule_name)).getText() + " "
                    + ((TextView) card.findViewById(R.id.item_superpowers_schedule_days)).getText() + " "
                    + ((TextView) card.findViewById(R.id.item_superpowers_schedule_start_time)).getText() + " "
                    + ((TextView) card.findViewById(R.id.item_superpowers_schedule_end_time)).getText());
        }
        return out;
    }

    /**
     * The first card whose name matches exactly; throws AssertionError when there is none.
     */
    private View card(String name) {
        ViewGroup wrapper = main.findViewById(R.id.schedules_wrapper);
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            View card = wrapper.getChildAt(i);
            if (card instanceof ScheduleItemView && name.contentEquals(
                    ((TextView) card.findViewById(R.id.item_superpowers_schedule_name)).getText())) {
                return card;
            }
        }
        throw new AssertionError("no card " + name);
    }

    private void tapOnCard(String name, int id) {
        card(name).findViewById(id).performClick();
        AppTestSupport.awaitNetwork();
    }

    private void confirm(String tag, String button) {
        tapText(dialogView(main, tag), button);
    }

    /**
     * Reads the message, then dismisses with OK so the next Save can show a fresh error dialog.
     */
    private String errorShown() {
        View dialog = dialogView(main, "error_dialog");
        String message = ((TextView) dialog.findViewById(app.common.R.id.message)).getText().toString();
        tapText(dialog, "OK");
        return message;
    }

    /**
     * Taps the field, idles so the picker tagged time_dialog_tag is shown by the activity, sets a
     * 24-hour time and presses the positive button as a user would. For example,
     * pickTime(R.id.from, 22, 0) becomes "10:00 PM" on the card.
     */
    private void pickTime(int field, int hour, int minute) {
        main.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("time_dialog_tag");
        TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.awaitNetwork();
    }

    @Test
    public void theStatusComesFromTheServerAndAPushUpdatesIt() {
        openSuperpowersTab();
        // With no schedules the server reports apps as enabled.
        assertEquals("Apps are enabled", text(R.id.schedule_status));
        assertEquals("Disable apps now", text(R.id.override_schedule));

        Map<String, String> data = new HashMap<>();
        data.put("type", "status");
        // The pushed text is a fragment that the screen prefixes, so "disabled until 9 PM" shows
        // as "Apps are disabled until 9 PM"; only the child id is sent, no device id.
        data.put("new_status_text", "disabled until 9 PM");
        data.put("child_id", String.valueOf(child.id));
        Robolectric.setupService(PushMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("parent@fcm").setData(data).build());
        AppTestSupport.awaitNetwork();
        assertEquals("Apps are disabled until 9 PM", text(R.id.schedule_status));
    }

    @Test
    public void overrideNowOffersUntilTheNextScheduleAndIndefinitely() {
        // a daily one-minute schedule two hours from now, so apps are enabled now and a schedule follows
        ZonedDateTime start = ZonedDateTime.now(ZoneId.of("Europe/Paris")).plusHours(2);
        AppTestSupport.Outcome<Child> created = new AppTestSupport.Outcome<>();
        // One flag per day, all on.
        boolean[] everyDay = {true, true, true, true, true, true, true};
        new ScheduleCreator(deviceId, "Homework", everyDay, start.getHour(), start.getMinute(),
                start.plusMinutes(1).getHour(), start.plusMinutes(1).getMinute(), created).submit();
        AppTestSupport.awaitNetwork();
        assertTrue(created.error, created.succeeded);
        openSuperpowersTab();

        tap("Disable apps now");
        // The picker is shown by the fragment in the container, so it lives in that fragment's
        // child manager, not in the activity's.
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getChildFragmentManager().findFragmentByTag("picker");
        ListView rows = ((AlertDialog) picker.getDialog()).getListView();
        List<String> labels = new ArrayList<>();
        // The labels come from the adapter items; "Until Homework starts" names the next schedule.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) labels.add(String.valueOf(rows.getAdapter().getItem(i)));
        assertEquals("[15 minutes, 30 minutes, 45 minutes, 1 hour, 2 hours, Until Homework starts, Indefinitely]",
                labels.toString());

        // Position 6 is "Indefinitely", the last of the seven labels; the row view passed in is a
        // fresh one from the adapter.
        rows.performItemClick(rows.getAdapter().getView(6, null, rows), 6, 6);
        AppTestSupport.awaitNetwork();
        assertEquals("Apps are disabled", text(R.id.schedule_status));
        assertEquals("Enable apps now", text(R.id.override_schedule));
        // Choosing a row dismisses the picker.
        assertFalse(picker.isAdded());
    }

    @Test
    public void blockingInappropriateContentIsStoredOnTheServer() {
        // A second device, registered as iOS before the tab opens, so the device dropdown lists
        // it.
        server.registerDevice(createDevice(child, "Sam's iPad").registrationCode, "ios", true);
        openSuperpowersTab();
        CheckedTextView block = main.findViewById(R.id.block_inappropriate_content);
        assertEquals("Block inappropriate web sites", block.getText().toString());
        assertFalse(block.isChecked());

        // One click both toggles the box and saves the setting.
        block.performClick();
        AppTestSupport.awaitNetwork();
        assertEquals(View.VISIBLE, block.getVisibility());

        // back to the tab: the checkbox shows what the stand-in now holds
        ViewGroup bar = main.findViewById(R.id.bottom_navigation);
        ((ViewGroup) bar.getChildAt(0)).getChildAt(0).performClick();
        AppTestSupport.awaitNetwork();
        ((ViewGroup) bar.getChildAt(1)).getChildAt(0).performClick();
        AppTestSupport.awaitNetwork();
        assertTrue(((CheckedTextView) main.findViewById(R.id.block_inappropriate_content)).isChecked());

        // the label follows the device chosen on the tab
        main.findViewById(R.id.current_device).performClick();
        tapText(dialogView(main, "dropdown_child"), "Sam's iPad");
        // With the iOS device chosen, the label switches to a different string resource.
        assertEquals(main.getString(R.string.autoblock_age_inappropriate_tv_movies_music_podcasts), text(R.id.block_inappropriate_content));
    }

    @Test
    public void aboutSuperpowersOpensWithItsMessageLeftAligned() {
        openSuperpowersTab();
        tap("About Superpowers");
        TextView message = dialogView(main, "about_superpowers").findViewById(app.common.R.id.message);
        assertEquals(main.getString(R.string.about_superpowers_paragraph), message.getText().toString());
        // The mask keeps only the horizontal gravity bits, so vertical flags do not affect the
        // comparison.
        assertEquals(Gravity.LEFT, message.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    /**
     * The steps go name, one day, start, end, then Save; for example ("Alpha", "Mon", 8, 0, 9, 0)
     * gives the card "Alpha Mon 8:00 AM 9:00 AM".
     */
    private void addSchedule(String name, String day, int fromHour, int fromMinute, int untilHour, int untilMinute) {
        tap("Add schedule");
        ((EditText) main.findViewById(R.id.name)).setText(name);
        tap(day);
        pickTime(R.id.from, fromHour, fromMinute);
        pickTime(R.id.until, untilHour, untilMinute);
        tap("Save");
    }

    @Test
    public void theScheduleListPutsActiveOnesFirstAndEnablesDisablesAndDeletes() {
        openSuperpowersTab();
        tap("Set schedules");
        addSchedule("Alpha", "Mon", 8, 0, 9, 0);
        addSchedule("Beta", "Fri", 10, 0, 11, 0);
        assertEquals("[Alpha Mon 8:00 AM 9:00 AM, Beta Fri 10:00 AM 11:00 AM]", cards().toString());

        // Disabling Alpha moves it below the still-active Beta, and its button turns to "Enable";
        // enabling it again restores the first order.
        tapOnCard("Alpha", R.id.item_superpowers_schedule_enable);
        assertEquals("[Beta Fri 10:00 AM 11:00 AM, Alpha Mon 8:00 AM 9:00 AM]", cards().toString());
        assertEquals("Enable", ((TextView) card("Alpha").findViewById(R.id.item_superpowers_schedule_enable)).getText().toString());
        tapOnCard("Alpha", R.id.item_superpowers_schedule_enable);
        assertEquals("[Alpha Mon 8:00 AM 9:00 AM, Beta Fri 10:00 AM 11:00 AM]", cards().toString());

        tapOnCard("Beta", R.id.item_superpowers_schedule_delete);
        // Cancel keeps both cards.
        confirm("are_you_sure_delete", "Cancel");
        assertEquals(2, cards().size());
        tapOnCard("Beta", R.id.item_superpowers_schedule_delete);
        confirm("are_you_sure_delete", "Yes");
        assertEquals("[Alpha Mon 8:00 AM 9:00 AM]", cards().toString());

        // the time zone is the child's: its row leads to editing the child
        assertEquals("Europe/Paris", ((TextView) card("Alpha").findViewById(R.id.item_superpowers_schedule_time_zone)).getText().toString());
        tapOnCard("Alpha", R.id.item_superpowers_schedule_time_zone);
        follow(AddEditChildActivity.class);
    }

    @Test
    public void aNewScheduleNeedsDaysAndTimesAndCanBeEditedAndDeleted() {
        openSuperpowersTab();
        tap("Set schedules");
        tap("Add schedule");
        ((EditText) main.findViewById(R.id.name)).setText("Bedtime");
        // Validation runs in order (days, then start time, then end time), showing one error per
        // Save.
        tap("Save");
        assertEquals("Choose at least one day.", errorShown());
        tap("Wed");
        tap("Save");
        assertEquals("Choose a start time.", errorShown());
        pickTime(R.id.from, 22, 0);
        tap("Save");
        assertEquals("Choose an end time.", errorShown());
        pickTime(R.id.until, 6, 30);
        // An end time earlier than the start (6:30 after 22:00) is taken as the next day, and the
        // field says so.
        assertTrue(text(R.id.until).endsWith("next day"));
        tap("Save");
        assertEquals("[Bedtime Wed 10:00 PM 6:30 AM (next day)]", cards().toString());

        tapOnCard("Bedtime", R.id.item_superpowers_schedule_edit);
        assertEquals("Bedtime", text(R.id.name));
        ((EditText) main.findViewById(R.id.name)).setText("Lights out");
        // Fri is added to Wed, so the days show joined as "Wed | Fri"; the start moves to 21:15,
        // shown as "9:15 PM", while the end is kept.
        tap("Fri");
        pickTime(R.id.from, 21, 15);
        tap("Save");
        assertEquals("[Lights out Wed | Fri 9:15 PM 6:30 AM (next day)]", cards().toString());

        tapOnCard("Lights out", R.id.item_superpowers_schedule_edit);
        // Delete inside the edit form asks the same are_you_sure_delete confirmation as the card's
        // delete button.
        tap("Delete");
        confirm("are_you_sure_delete", "Yes");
        assertEquals("[]", cards().toString());
    }
}
