/*
 * Covers the monitoring tab of the main screen: badge counts on its inner navigation, scroll
 * positions kept per device, info panels shown over the lists, the import button and the settings
 * switches. Each test seeds data through ChildCreator, DeviceCreator and setters on the server,
 * then calls openSaferText. That helper launches the welcome screen with a stored session, follows
 * it to MainActivity and taps the third tab. Helpers reach navigation items by child index and
 * find views by their text, since tests drive the view tree directly.
 */
package fentevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortenix.common.data.model.Child;
import com.tortenix.common.data.model.Device;
import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.parent.AppTestSupport;
import com.tortenix.parent.view.fentevel.import_button.ImportButton;
import com.tortenix.parent.view.main.MainActivity;
import com.tortenix.parent.view.signup.LoggedOutActivity;
import com.tortenix.parentapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;

import api.ApiCallback;
import app.remote.requests.ChildCreator;
import app.remote.requests.DeviceCreator;
import app.screens.AnomalyFragment;
import backupimport.BackupImportFragment;
import calllog.RecentCallsFragment;
import dialog.AboutTimerDialog;
import infoscreen.InfoScreenFragment;
import settings.SettingsFragment;
import standin.BackendStandIn;

/** The Safer Text jobs, each from Main's Safer Text tab (launcher, stored session, tab tapped). */
@RunWith(RobolectricTestRunner.class)
public class SaferTextJobsTest {

    private static final String EMAIL = "pat@example.com";
    private static final String PASSWORD = "secret1";

    private BackendStandIn server;
    /**
     * Holds the id of the child created by iPhone(). device() reads it, so iPhone() must run
     * before any call to device().
     */
    private long kim;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer(server);
    }

    /** A paid parent with Safer Text, a child, and the child's iPhone registered by the device. */
    private long iPhone(boolean fenteVel) {
        // The parent is signed up, paid and given an active status, which together make the tab
        // available. Then the parent is logged in so the creator requests run as that parent.
        AppTestSupport.signUp(server, EMAIL, PASSWORD);
        server.markPaid(EMAIL);
        server.setFenteVelStatus(EMAIL, "active");
        AppTestSupport.logIn(EMAIL, PASSWORD);
        // The anonymous callback writes into a one-element array. It is read only after
        // awaitNetwork, once the callback has run.
        Child[] child = {null};
        new ChildCreator("Kim", new Date(1262304000000L), null, new ApiCallback<Child>() {
            @Override
            public void onSuccess(ResponseWrapper<Child> wrapper) {
                child[0] = wrapper.get(0);
            }
        }).submit();
        AppTestSupport.awaitNetwork();
        // If creation did not succeed, child[0] is still null here and reading its id throws a
        // NullPointerException.
        kim = child[0].id;
        return device("Kim's iPhone", fenteVel);
    }

    /** A device of Kim's, registered by the device itself. */
    private long device(String name, boolean fenteVel) {
        Device[] device = {null};
        new DeviceCreator(kim, name, fenteVel, new ApiCallback<Device>() {
            @Override
            public void onSuccess(ResponseWrapper<Device> wrapper) {
                device[0] = wrapper.get(0);
            }
        }).submit();
        AppTestSupport.awaitNetwork();
        // DeviceCreator returns a registration code. registerDevice completes the registration
        // from the device's side and returns the id that the server's other setters take.
        return server.registerDevice(device[0].registrationCode, "ios", true, true);
    }

    /** Launches the app (stored session), lands on Main and taps its Safer Text tab. */
    private FenteVelFragment openSaferText() {
        // Unlike the other suite, this builds activities directly and never pauses the welcome
        // screen, because only Main's state is checked.
        LoggedOutActivity welcome = Robolectric.buildActivity(LoggedOutActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AppTestSupport.awaitNetwork();
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppTestSupport.awaitNetwork();
        // Position 2 of the main navigation is the monitoring tab.
        tab(main.findViewById(R.id.bottom_navigation), 2);
        // The cast fails at once if the tab shows a different fragment in the container.
        return (FenteVelFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void tab(View navigation, int position) {
        ((ViewGroup) ((ViewGroup) navigation).getChildAt(position)).getChildAt(0).performClick();
        AppTestSupport.awaitNetwork();
    }

    private static String badge(FenteVelFragment f, int position) {
        View nav = f.getView().findViewById(R.id.safer_text_bottom_navigation);
        // In each inner navigation item, the badge is the second child. A hidden badge gives null,
        // so tests can assertNull to check that a count was cleared.
        TextView badge = (TextView) ((ViewGroup) ((ViewGroup) nav).getChildAt(position)).getChildAt(1);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    private static Fragment in(FenteVelFragment f, int container) {
        return f.getChildFragmentManager().findFragmentById(container);
    }

    private static String texts(View view) {
        // A TextView's text is returned with a newline and its children are not visited. Other
        // views are walked depth-first, so contains() can match text anywhere in a fragment.
        if (view instanceof TextView) return ((TextView) view).getText().toString() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void tabsShowNewCountsAsBadgesClearTheOpenedOneAndKeepEachTabsScrollPerDevice() {
        long iPhone = iPhone(true);
        long iPad = device("Kim's iPad", true);
        long now = System.currentTimeMillis();
        // Each device gets 60 calls, one minute apart, and the first device also gets one contact.
        // These give the counts of 60 and 1 checked on the badges.
        for (int i = 0; i < 60; i++) {
            server.addCall(iPhone, 0, "Caller " + i, "555-01" + i, i % 2 == 0, new Date(now - i * 60000L), "1:00");
            server.addCall(iPad, 0, "Caller " + i, "555-02" + i, false, new Date(now - i * 60000L), "1:00");
        }
        server.addContact(iPhone, "Ann", "Lee", Collections.singletonList("555-0100"), Collections.emptyList());

        FenteVelFragment saferText = openSaferText();
        View navigation = saferText.getView().findViewById(R.id.safer_text_bottom_navigation);
        // Badge 1 counts calls and badge 2 counts contacts, each for the device now selected.
        assertEquals("60", badge(saferText, 1));
        assertEquals("1", badge(saferText, 2));

        tab(navigation, 1);
        // Opening the calls tab clears only its own badge, and the contacts badge keeps its count.
        assertNull(badge(saferText, 1));
        assertEquals("1", badge(saferText, 2));
        int first = scrollCalls(saferText, 40);
        assertTrue(first > 0);

        tab(navigation, 2);
        assertNull(badge(saferText, 2));
        tab(navigation, 1);
        assertTrue(in(saferText, R.id.safer_text_fragment_container) instanceof RecentCallsFragment);
        // Passing -1 reads the position without scrolling, which shows that coming back to the
        // calls tab restores the earlier scroll.
        assertEquals(first, scrollCalls(saferText, -1));

        // Kim's iPad, picked in the top bar, shows its own count; its scroll is not the iPhone's.
        tab(navigation, 2);
        pick(saferText, "Kim's iPad");
        // The second device keeps its own unread count of 60, even though the first device's calls
        // were opened.
        assertEquals("60", badge(saferText, 1));
        tab(navigation, 1);
        assertTrue(scrollCalls(saferText, 40) > 0);
        tab(navigation, 2);
        pick(saferText, "Kim's iPhone");
        tab(navigation, 1);
        // Back on the first device, the calls list starts at row 0, so the second device's scroll
        // is not carried over.
        assertEquals(0, scrollCalls(saferText, -1));
    }

    /** Scrolls the calls tab to this row (none for -1); returns the first row shown. */
    private static int scrollCalls(FenteVelFragment f, int position) {
        RecyclerView calls = in(f, R.id.safer_text_fragment_container).getView().findViewById(R.id.safer_text_calls_recycler);
        if (position >= 0) calls.scrollToPosition(position);
        AppTestSupport.awaitNetwork();
        // findFirstVisibleItemPosition gives -1, RecyclerView.NO_POSITION, when no row is laid
        // out.
        return ((LinearLayoutManager) calls.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /** Taps the device's name in the top bar and picks this device from the list it opens. */
    private static void pick(FenteVelFragment f, String device) {
        // The device name sits in the activity's top bar, not in the fragment, so it is found
        // through getActivity().
        f.getActivity().findViewById(R.id.current_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View list = ((DialogFragment) f.getParentFragmentManager().findFragmentByTag("dropdown_child")).getView();
        // The dropdown's view is measured and laid out at a fixed size so its rows exist as child
        // views. Without this, find would see no row to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // find returns null when no row shows the name, and performClick then throws a
        // NullPointerException.
        find(list, device).performClick();
        AppTestSupport.awaitNetwork();
    }

    private static View find(View view, String text) {
        // contentEquals compares the text itself, so styled text still matches a plain String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        // The search is depth-first in child order and returns the first match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aDeviceWithoutTextMonitoringShowsTheAnomalyScreenWithTheServersInfo() {
        // Registering the device with false turns text monitoring off, so an AnomalyFragment
        // showing the server's message fills the top info container.
        iPhone(false);
        FenteVelFragment saferText = openSaferText();
        Fragment top = in(saferText, R.id.safer_text_top_info_fragment_container);
        assertTrue(top instanceof AnomalyFragment);
        assertTrue(texts(top.getView()).contains("Text monitoring is not enabled for this device."));
    }

    @Test
    public void aBackupResultAndATextNoticeShowOverTheListsAndClosingTheNoticeReloadsTheList() {
        long device = iPhone(true);
        // Creates a thread with one participant and one message, so the chats list has a row to
        // show once the notice is gone.
        String thread = server.addTextThread(device, Collections.singletonList(7L), Collections.singletonList("Sam"));
        server.addTextMessage(device, thread, "See you", false, "Sam", 7, new Date());
        server.setNotice(device, "Backups are switched off on this iPhone.");
        server.setBackupResult(device, 3, "The last backup was yesterday.", "We check for backups every 2 hours.",
                "Would you like instructions by email?");
        FenteVelFragment saferText = openSaferText();

        Fragment top = in(saferText, R.id.safer_text_top_info_fragment_container);
        assertTrue(top instanceof BackupImportFragment);
        assertTrue(texts(top.getView()).contains("The last backup was yesterday."));
        // Closing the backup panel removes its fragment, leaving the top container empty.
        top.getView().findViewById(R.id.backup_import_close).performClick();
        AppTestSupport.awaitNetwork();
        assertNull(in(saferText, R.id.safer_text_top_info_fragment_container));

        Fragment chats = in(saferText, R.id.safer_text_fragment_container);
        // The notice sits in the chats fragment's own child manager, not in the monitoring
        // fragment's.
        Fragment notice = chats.getChildFragmentManager().findFragmentById(R.id.safer_text_chats_fragment_container);
        assertTrue(notice instanceof InfoScreenFragment);
        assertTrue(texts(notice.getView()).contains("Backups are switched off on this iPhone."));
        // Going back from the notice removes it, and the chats list then shows the seeded message.
        notice.getView().findViewById(R.id.info_screen_back).performClick();
        AppTestSupport.awaitNetwork();
        assertNull(chats.getChildFragmentManager().findFragmentById(R.id.safer_text_chats_fragment_container));
        assertTrue(texts(chats.getView().findViewById(R.id.safer_text_chats_recycler)).contains("See you"));
    }

    @Test
    public void theImportButtonShowsTheImportStateAsksTheHostToImportAndExplainsItsTimer() {
        long device = iPhone(true);
        server.addCall(device, 0, "Caller", "555-0100", false, new Date(), "1:00");
        // With no import running and 3600 as the last argument, the button shows a countdown of 01
        // : 00 : 00, that is 3600 seconds.
        server.setImportState(device, false, null, 0, 0, false, 3600);
        FenteVelFragment saferText = openSaferText();
        tab(saferText.getView().findViewById(R.id.safer_text_bottom_navigation), 1);
        ImportButton button = in(saferText, R.id.safer_text_fragment_container).getView().findViewById(R.id.safer_text_button_new_content);
        assertTrue(button.isShown());
        assertTrue(button.getText().toString(), button.getText().toString().startsWith("Check again in  01 : 00 : 00"));

        // The device starts importing; the parent taps the button.
        server.setImportState(device, true, "Importing backup", 120, 90, false, 0);
        // Tapping the button sends a sync request for the device, which takeSyncRequest reports.
        // The button then shows the import text and 01 : 30, the 90 just set in seconds.
        touch(button, 1);
        assertTrue(server.takeSyncRequest(device));
        assertEquals("Importing backup  01 : 30 ", button.getText().toString());

        server.setImportState(device, false, null, 0, 0, true, 0);
        touch(button, 1);
        // A finished import with new content replaces the countdown with a finished message.
        assertEquals("Import finished: new content", button.getText().toString());

        // The "?" at the button's right edge explains the timer.
        button.draw(new Canvas(Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(button, button.getWidth() - 1);
        Fragment info = in(saferText, R.id.safer_text_info_fragment_container);
        assertTrue(info instanceof AboutTimerDialog);
        assertTrue(texts(info.getView()).contains("About the timer"));
        info.getView().findViewById(R.id.about_timer_ok).performClick();
        AppTestSupport.awaitNetwork();
        // Pressing OK on AboutTimerDialog removes it from the info container.
        assertNull(in(saferText, R.id.safer_text_info_fragment_container));
    }

    private static void touch(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp and a y of 1, so the pair counts as a tap at x.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        // Waits for any request the tap started, so the button's text is updated before it is
        // read.
        AppTestSupport.awaitNetwork();
    }

    @Test
    public void theSettingsTabShowsAndSavesTheDevicesMonitoringSwitches() {
        iPhone(true);
        FenteVelFragment saferText = openSaferText();
        View navigation = saferText.getView().findViewById(R.id.safer_text_bottom_navigation);
        // Position 4 of the inner navigation is the settings tab.
        tab(navigation, 4);
        Fragment settings = in(saferText, R.id.safer_text_fragment_container);
        assertTrue(settings instanceof SettingsFragment);
        CompoundButton web = settings.getView().findViewById(R.id.safer_text_settings_web_history);
        assertTrue(web.isChecked());
        // Clicking toggles the switch and saves it. After the wait, the switch stays off.
        web.performClick();
        AppTestSupport.awaitNetwork();
        assertFalse(web.isChecked());

        tab(navigation, 0);
        // Leaving the tab and coming back rebuilds SettingsFragment from the server, which shows
        // that web history stayed off and SMS is still on.
        tab(navigation, 4);
        settings = in(saferText, R.id.safer_text_fragment_container);
        assertFalse(((CompoundButton) settings.getView().findViewById(R.id.safer_text_settings_web_history)).isChecked());
        assertTrue(((CompoundButton) settings.getView().findViewById(R.id.safer_text_settings_sms)).isChecked());
    }
}
