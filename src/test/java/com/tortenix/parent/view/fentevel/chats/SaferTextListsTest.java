/*
 * Drives the four Safer Text lists (chats, calls, contacts and web visits) the way a user would. A
 * paid parent with an active Safer Text status and a registered iOS device is set up on the
 * BackendStandIn. The app is then launched from LoggedOutActivity into MainActivity, and the tabs
 * are tapped open. Helpers scroll rows into view, tap them with real touch events and flatten a
 * row's visible texts into one newline-separated string for comparison. Most lists get more than a
 * page of 50 rows, so paging, the loading row, reloads and the screens a row opens are all
 * covered.
 */
package com.tortenix.parent.view.fentevel.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortenix.common.data.model.Child;
import com.tortenix.common.data.model.Device;
import com.tortenix.parent.AppTestSupport;
import com.tortenix.parent.view.device.EditDeviceActivity;
import com.tortenix.parent.view.fentevel.chats.thread.ChatThreadFragment;
import com.tortenix.parent.view.fentevel.chats.thread.media.ChatThreadPhotoActivity;
import com.tortenix.parent.view.fentevel.chats.thread.media.ChatThreadVideoActivity;
import com.tortenix.parent.view.main.MainActivity;
import com.tortenix.parent.view.signup.LoggedOutActivity;
import com.tortenix.parentapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.contacts2.ContactDetailFragment;
import app.core.ParentDataRepository;
import app.remote.requests.ChildCreator;
import app.remote.requests.DeviceCreator;
import banner.BannerFragment;
import calllog.CallLogAdapter;
import fentevel.FenteVelFragment;
import infoscreen.InfoScreenFragment;
import standin.BackendStandIn;
import threadinfo.ThreadInfoFragment;
import videoplayer.VideoPlayerFragment;

/** The Safer Text lists, each from Main's Safer Text tab with more than a page uploaded. */
@RunWith(RobolectricTestRunner.class)
public class SaferTextListsTest {

    private static final String EMAIL = "pat@example.com";
    private static final String PASSWORD = "secret1";
    /**
     * Read once when the class loads; every seeded timestamp and every expected date or time
     * string is derived from it.
     */
    private static final long NOW = System.currentTimeMillis();

    private BackendStandIn server;
    /**
     * Id of the registered device, set by parentWithIPhone and used to seed every list.
     */
    private long device;
    /**
     * The launched MainActivity, kept so tests can read the intents it started and press back on
     * it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer(server);
    }

    /** A paid parent with Safer Text (a demo parent if asked), a child and the child's registered iPhone. */
    private void parentWithIPhone(boolean demo) {
        AppTestSupport.signUp(server, EMAIL, PASSWORD);
        server.markPaid(EMAIL);
        // All server-side account flags are set before logIn, so the user the session loads
        // already carries them.
        server.setFenteVelStatus(EMAIL, "active");
        server.setDemo(EMAIL, demo);
        // The session created here is the stored session that openTab's launch finds.
        AppTestSupport.logIn(EMAIL, PASSWORD);
        AppTestSupport.Outcome<Child> child = new AppTestSupport.Outcome<>();
        new ChildCreator("Kim", new Date(1262304000000L), "UTC", child).submit();
        AppTestSupport.awaitNetwork();
        AppTestSupport.Outcome<Device> phone = new AppTestSupport.Outcome<>();
        new DeviceCreator(child.body.get(0).id, "Kim's iPhone", true, phone).submit();
        AppTestSupport.awaitNetwork();
        // This registerDevice overload returns the device id that the lists are seeded under.
        device = server.registerDevice(phone.body.get(0).registrationCode, "ios", true, true);
    }

    /** Launches the app (stored session), lands on Main, taps Safer Text and then its tab; returns the tab. */
    private Fragment openTab(int tab) {
        // The stored session makes the welcome screen start MainActivity; that intent is taken
        // from the welcome screen's shadow and used to build Main.
        LoggedOutActivity welcome = Robolectric.buildActivity(LoggedOutActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AppTestSupport.awaitNetwork();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        AppTestSupport.awaitNetwork();
        // Position 2 of Main's bottom navigation is the Safer Text item.
        tap(main.findViewById(R.id.bottom_navigation), 2);
        FenteVelFragment saferText = (FenteVelFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        tap(saferText.getView().findViewById(R.id.safer_text_bottom_navigation), tab);
        // The tab's fragment is the one now in Safer Text's own container, inside
        // FenteVelFragment's child fragment manager.
        return saferText.getChildFragmentManager().findFragmentById(R.id.safer_text_fragment_container);
    }

    /**
     * Clicks the first child of the navigation item at the given index, then lets the fragment
     * change and any loads it triggers finish.
     */
    private static void tap(View navigation, int position) {
        ((ViewGroup) ((ViewGroup) navigation).getChildAt(position)).getChildAt(0).performClick();
        AppTestSupport.awaitNetwork();
    }

    /** The list's row at this position, scrolled into view. */
    private static View at(RecyclerView list, int position) {
        // awaitNetwork also idles the main looper, which runs the layout pass that binds the row
        // scrolled to.
        list.scrollToPosition(position);
        AppTestSupport.awaitNetwork();
        // Null here means the row was not laid out, which the assertion reports with its position.
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position + " is not shown", row);
        return row;
    }

    /** Taps a list's row as a finger would (down and up on it). */
    private static void tapRow(RecyclerView list, int position) {
        View row = at(list, position);
        // The touch lands in the middle of the row, in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up are dispatched to the list instead of calling performClick on the row, so
        // listeners that work from touch events see a real tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        AppTestSupport.awaitNetwork();
    }

    /** Scrolls to the list's last row, as a finger would to read on (the next page, if any, comes in). */
    private static void scrollToEnd(RecyclerView list) {
        // Two passes: the first reaches the last row and can bring in the next page, and the
        // second moves on to the end of the longer list.
        for (int i = 0; i < 2; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            AppTestSupport.awaitNetwork();
        }
    }

    private static String texts(View view) {
        // A text view counts only if it and all its ancestors are visible, and each text ends with
        // a newline; for example, a row showing a sender and a message gives "Friend 0\nHello
        // 0\n".
        if (view instanceof TextView) return view.isShown() ? ((TextView) view).getText() + "\n" : "";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            // Other views add nothing themselves; groups concatenate their children's texts in
            // child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /**
     * A row's visible texts, after it has been scrolled into view.
     */
    private static String row(RecyclerView list, int position) {
        return texts(at(list, position));
    }

    /**
     * The fragment a parent holds in one of its own containers, or null when that container is
     * empty.
     */
    private static Fragment child(Fragment parent, int container) {
        return parent.getChildFragmentManager().findFragmentById(container);
    }

    /**
     * Expected dates and times use the default locale and time zone, producing strings shaped like
     * "Mar 4, 2015" and "9:05 AM".
     */
    private static String today(long time) {
        return new SimpleDateFormat("MMM d, yyyy").format(new Date(time));
    }

    private static String clock(long time) {
        return new SimpleDateFormat("h:mm a").format(new Date(time));
    }

    @Test
    public void recentChatsShowEachThreadPageOnAndReloadWhenNewContentIsTapped() {
        parentWithIPhone(false);
        // Thread i has one message sent i minutes before NOW, so thread 0 is the newest and sorts
        // first.
        for (int i = 0; i < 55; i++) {
            String thread = server.addTextThread(device, Collections.singletonList((long) i), Collections.singletonList("Friend " + i));
            server.addTextMessage(device, thread, "Hello " + i, false, "Friend " + i, i, new Date(NOW - i * 60_000L));
        }
        Fragment chats = openTab(0);
        RecyclerView list = chats.getView().findViewById(R.id.safer_text_chats_recycler);
        assertEquals(51, list.getAdapter().getItemCount()); // a page and the loading row
        View first = at(list, 0);
        // The names are fitted to the row's width when it is drawn.
        first.draw(new Canvas(Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888)));
        // The newest row shows the sender, the text, then the date and time of NOW.
        assertEquals("Friend 0\nHello 0\n" + today(NOW) + "\n" + clock(NOW) + "\n", texts(first));
        // For a parent who is not a demo parent this button is shown; the demo test expects it
        // hidden.
        assertTrue(chats.getView().findViewById(R.id.safer_text_button_new_content).isShown());

        scrollToEnd(list);
        // The second page brings the last five threads and the loading row goes away, leaving 55
        // rows.
        assertEquals(55, list.getAdapter().getItemCount());
        assertTrue(row(list, 54).contains("Hello 54\n"));

        // A new text arrives while the parent reads further down: a notice, and a tap reloads.
        String thread = server.addTextThread(device, Collections.singletonList(99L), Collections.singletonList("Jo"));
        // Dated now, so after a reload this thread sorts above Friend 0.
        server.addTextMessage(device, thread, "Are you there?", false, "Jo", 99, new Date());
        ParentDataRepository.getInstance().loadFenteVelDeviceInfo(device); // as a push message does
        AppTestSupport.awaitNetwork();
        View notice = chats.getView().findViewById(R.id.safer_text_new_content_available);
        assertTrue(notice.isShown());
        notice.performClick();
        AppTestSupport.awaitNetwork();
        // After the reload the new thread is at the top and the notice is hidden again.
        assertTrue(row(list, 0).contains("Are you there?\n"));
        assertFalse(notice.isShown());
    }

    @Test
    public void aChatThreadShowsMessagesBySideWithSendersPagesOlderOnesAndNamesEveryone() {
        parentWithIPhone(false);
        List<String> names = new ArrayList<>();
        // Twelve long names and an email address, far wider than one line.
        for (int i = 1; i <= 12; i++) names.add("Alexandra Montgomery-Smith " + i);
        names.add("ann@example.com");
        // Every participant shares id 1.
        String thread = server.addTextThread(device, Collections.nCopies(names.size(), 1L), names);
        for (int i = 0; i < 55; i++) {
            // Odd i are sent from the device's side (user bubble, no name) and even i come from
            // the first named participant; message 10 has an empty body. Message i is dated 55 - i
            // minutes before NOW, so message 54 is the newest.
            server.addTextMessage(device, thread, i == 10 ? "" : "Message " + i, i % 2 == 1, i % 2 == 1 ? null : "Alexandra Montgomery-Smith 1",
                    1, new Date(NOW - (55 - i) * 60_000L));
        }
        Fragment chats = openTab(0);
        // There is only one thread, so the first row opens it.
        tapRow(chats.getView().findViewById(R.id.safer_text_chats_recycler), 0);
        ChatThreadFragment threadScreen = (ChatThreadFragment) child(chats, R.id.safer_text_chats_fragment_container);
        RecyclerView messages = threadScreen.getView().findViewById(R.id.safer_text_chat_thread_recycler);
        // The first page of 50 messages plus the loading row.
        assertEquals(51, messages.getAdapter().getItemCount());
        View newest = at(messages, 0);
        assertTrue(newest.findViewById(R.id.item_chat_message_text_other).isShown());
        assertFalse(newest.findViewById(R.id.item_chat_message_text_user).isShown());
        assertEquals("Message 54", ((TextView) newest.findViewById(R.id.item_chat_message_text_other)).getText().toString());
        assertEquals("Alexandra Montgomery-Smith 1", ((TextView) newest.findViewById(R.id.item_chat_message_text_name)).getText().toString());
        // Message 54 is one minute old, so its time line is the date and clock of NOW - 60 000 ms.
        assertEquals(today(NOW - 60_000) + " " + clock(NOW - 60_000), ((TextView) newest.findViewById(R.id.item_chat_message_time)).getText().toString());
        // Position 1 is message 53, which is odd, so it sits on the user side without a name.
        View mine = at(messages, 1);
        assertEquals("Message 53", ((TextView) mine.findViewById(R.id.item_chat_message_text_user)).getText().toString());
        assertFalse(mine.findViewById(R.id.item_chat_message_text_name).isShown());
        View empty = at(messages, 44); // a message with an empty body shows no bubble
        // Position 44 holds message 54 - 44 = 10, the one with the empty body.
        assertFalse(empty.findViewById(R.id.item_chat_message_text_other).isShown());
        assertFalse(empty.findViewById(R.id.item_chat_message_text_user).isShown());

        scrollToEnd(messages);
        // All 55 messages are in and the loading row is gone.
        assertEquals(55, messages.getAdapter().getItemCount());

        // The names don't fit on one line: the info button lists everyone. (Robolectric's legacy text
        // layout never cuts a line, so the button stays hidden here; it is tapped all the same.)
        threadScreen.getView().findViewById(R.id.safer_text_chat_thread_info).performClick();
        AppTestSupport.awaitNetwork();
        Fragment everyone = child(threadScreen, R.id.safer_text_chat_thread_fragment_container);
        // The info screen opens in the thread screen's own container.
        assertTrue(everyone instanceof ThreadInfoFragment);
        // Every name appears in the order given, one per line.
        assertTrue(texts(everyone.getView()).contains(String.join("\n", names) + "\n"));
        everyone.getView().findViewById(R.id.thread_info_back).performClick();
        AppTestSupport.awaitNetwork();
        // Back removes the info screen and leaves the container empty.
        assertNull(child(threadScreen, R.id.safer_text_chat_thread_fragment_container));

        // Back at the newest message, a new one comes: the thread reloads its newest page.
        at(messages, 0);
        // Dated now, so it becomes the newest message.
        server.addTextMessage(device, thread, "Back soon", false, "Alexandra Montgomery-Smith 1", 1, new Date());
        ParentDataRepository.getInstance().loadFenteVelDeviceInfo(device); // as a push message does
        AppTestSupport.awaitNetwork();
        // The reload drops the older page, so the count falls from 55 back to 50 messages plus the
        // loading row.
        assertEquals(51, messages.getAdapter().getItemCount());
        assertEquals("Back soon", ((TextView) at(messages, 0).findViewById(R.id.item_chat_message_text_other)).getText().toString());
    }

    @Test
    public void aThreadsPhotoVideoWaitingFileAndLinkOpenTheirScreens() {
        parentWithIPhone(false);
        String thread = server.addTextThread(device, Collections.singletonList(1L), Collections.singletonList("Sam"));
        for (int i = 0; i < 51; i++) {
            // 51 older messages, all dated before the four special ones, so the thread runs past
            // one page.
            server.addTextMessage(device, thread, "Old " + i, false, "Sam", 1, new Date(NOW - (100 - i) * 60_000L));
        }
        long link = server.addTextMessage(device, thread, "Look at https://example.com/page", false, "Sam", 1, new Date(NOW - 4_000));
        // The last four messages are a second apart: the link, the photo, the video, then the
        // waiting attachment as the newest. Counted from the top, they sit at positions 3, 2, 1
        // and 0.
        long photo = server.addTextMessage(device, thread, null, false, "Sam", 1, new Date(NOW - 3_000));
        String photoUrl = server.addTextAttachment(device, photo, "beach.jpg", "image/jpeg", "image", false, new byte[]{1});
        long video = server.addTextMessage(device, thread, null, false, "Sam", 1, new Date(NOW - 2_000));
        String videoUrl = server.addTextAttachment(device, video, "clip.mp4", "video/mp4", "video", false, new byte[]{1});
        long waiting = server.addTextMessage(device, thread, null, false, "Sam", 1, new Date(NOW - 1_000));
        // Marked as waiting and given no bytes.
        server.addTextAttachment(device, waiting, "later.jpg", "image/jpeg", "image", true, null);

        Fragment chats = openTab(0);
        tapRow(chats.getView().findViewById(R.id.safer_text_chats_recycler), 0);
        RecyclerView messages = child(chats, R.id.safer_text_chats_fragment_container).getView()
                .findViewById(R.id.safer_text_chat_thread_recycler);

        // Position 2 is the photo; its preview starts ChatThreadPhotoActivity with the photo URL
        // as an extra.
        preview(messages, 2).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatThreadPhotoActivity.class.getName(), opened.getComponent().getClassName());
        // Robolectric only records the started intent, so the activity is built from it by hand to
        // check what it shows.
        ChatThreadPhotoActivity photoScreen = Robolectric.buildActivity(ChatThreadPhotoActivity.class, opened).setup().get();
        assertTrue(photoScreen.findViewById(R.id.photo_view).isShown());
        assertEquals(photoUrl, opened.getStringExtra("extra_photo_url"));

        preview(messages, 1).performClick();
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatThreadVideoActivity.class.getName(), opened.getComponent().getClassName());
        ChatThreadVideoActivity videoScreen = Robolectric.buildActivity(ChatThreadVideoActivity.class, opened).setup().get();
        Fragment player = videoScreen.getSupportFragmentManager().findFragmentByTag(VideoPlayerFragment.TAG);
        // The player fragment's view is the VideoView, loaded with the attachment's URL.
        assertEquals(videoUrl, shadowOf((android.widget.VideoView) player.getView()).getVideoURIString());

        // Position 0 is the waiting attachment; tapping it starts EditDeviceActivity rather than a
        // media screen.
        preview(messages, 0).performClick();
        assertEquals(EditDeviceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        TextView text = at(messages, 3).findViewById(R.id.item_chat_message_text_other);
        Spanned body = (Spanned) text.getText();
        // The address in the message text carries a clickable span; clicking the first one starts
        // a view intent for that address.
        body.getSpans(0, body.length(), ClickableSpan.class)[0].onClick(text);
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/page", opened.getDataString());
    }

    /**
     * Returns the view to tap for a message's first media item.
     */
    private static View preview(RecyclerView messages, int position) {
        ViewGroup media = at(messages, position).findViewById(R.id.item_chat_message_media_list_view);
        View preview = media.getChildAt(0);
        // A video's preview sits under its play icon.
        return preview instanceof ViewGroup ? ((ViewGroup) preview).getChildAt(0) : preview;
    }

    @Test
    public void recentCallsShowDirectionNameNumberAndTimeAndACallOpensItsContact() {
        parentWithIPhone(false);
        long ann = server.addContact(device, "Ann", "Lee", Collections.singletonList("555-0100"), Collections.emptyList());
        // Only the first call has a contact; true marks it outgoing, which is how the detail
        // screen lists it.
        server.addCall(device, ann, "Ann Lee", "555-0100", true, new Date(NOW - 30_000), "2:05");
        for (int i = 1; i < 55; i++) {
            // 54 more calls without a contact, numbered 555-0211 to 555-0264, each i minutes old.
            server.addCall(device, 0, null, "555-02" + (10 + i), false, new Date(NOW - i * 60_000L), "0:30");
        }
        Fragment calls = openTab(1);
        RecyclerView list = calls.getView().findViewById(R.id.safer_text_calls_recycler);
        assertEquals(51, list.getAdapter().getItemCount());
        // The contact's call, 30 seconds old, is the newest and heads the list with name, number
        // and date.
        assertTrue(row(list, 0).startsWith("Ann Lee\n555-0100\n" + today(NOW) + "\n"));
        scrollToEnd(list);
        assertEquals(55, list.getAdapter().getItemCount());

        tapRow(list, 0);
        // The contact's detail opens in the calls tab's container.
        ContactDetailFragment detail = (ContactDetailFragment) child(calls, R.id.safer_text_calls_fragment_container);
        String shown = texts(detail.getView());
        assertTrue(shown, shown.contains("Ann Lee\n"));
        assertTrue(shown, shown.contains("Outgoing call\n2:05\n"));
        assertTrue(shown, shown.contains("phone 1\n555-0100\n"));
    }

    @Test
    public void theCallsLoadingRowChangesOnAnEmptyList() {
        // The screen posts this change from a scroll; a reload may have emptied the list by then.
        CallLogAdapter calls = new CallLogAdapter();
        calls.setLoading(false);
        calls.setLoading(true);
        // On an empty list, the only row is the loading row.
        assertEquals(1, calls.getItemCount());
    }

    @Test
    public void contactsComeAToZUnderLettersOrNewestFirstAndOpenWithNumbersEmailsAndCalls() {
        parentWithIPhone(false);
        // Added first, with two numbers, an email and one incoming call.
        long zoe = server.addContact(device, "Zoe", "Young", Arrays.asList("555-0199", "555-0198"),
                Collections.singletonList("zoe@example.com"));
        server.addCall(device, zoe, "Zoe Young", "555-0199", false, new Date(NOW - 60_000), "4:00");
        for (int i = 0; i < 54; i++) {
            // The names run Boaa to Boaz, Boba to Bobz, then Boca and Bocb: the third letter comes
            // from i / 26 and the fourth from i % 26, so i = 53 gives Bocb.
            server.addContact(device, "Bo" + (char) ('a' + i / 26) + (char) ('a' + i % 26), "Park",
                    Collections.singletonList("555-03" + (10 + i)), Collections.emptyList());
        }
        Fragment contacts = openTab(2);
        RecyclerView list = contacts.getView().findViewById(R.id.safer_text_contacts_recycler);
        // In A to Z order, letter rows come before their names, so row 0 is the B header and row 1
        // the first B name.
        assertEquals("B\n", row(list, 0));
        assertEquals("Boaa Park\n", row(list, 1));
        scrollToEnd(list);
        int count = list.getAdapter().getItemCount();
        // The Z contact is the only name under Z, so the list ends with the Z header followed by
        // that name.
        assertEquals("Zoe Young\n", row(list, count - 1));
        assertEquals("Z\n", row(list, count - 2));

        contacts.getView().findViewById(R.id.safer_text_contacts_order_picker_wrapper).performClick();
        // Opening the order picker shows its choices; this one switches the list to newest first.
        View newest = contacts.getView().findViewById(R.id.row_contacts_order_wrapper);
        assertEquals("Newest first\n", texts(newest));
        newest.performClick();
        AppTestSupport.awaitNetwork();
        assertEquals("Newest first\n", texts(contacts.getView().findViewById(R.id.safer_text_contacts_order_picker_wrapper)));
        // Newest first has no letter rows: Bocb, added last, is row 0, and the Z contact, added
        // first, ends up at row 54 of 55.
        assertEquals("Bocb Park\n", row(list, 0));
        scrollToEnd(list);
        assertEquals(55, list.getAdapter().getItemCount());
        tapRow(list, 54);
        String shown = texts(child(contacts, R.id.safer_text_contacts_fragment_container).getView());
        assertTrue(shown, shown.contains("Zoe Young\n"));
        assertTrue(shown, shown.contains("Incoming call\n4:00\n"));
        // Numbers and emails are counted separately, in the order given.
        assertTrue(shown, shown.contains("phone 1\n555-0199\nphone 2\n555-0198\nemail 1\nzoe@example.com\n"));
    }

    @Test
    public void contactsSortedAgainWithTheNextPageShowTheNewOrderOnTheRowsInView() {
        parentWithIPhone(false);
        for (int i = 0; i < 50; i++) {
            // Lowercase names boaa to bobx, where i = 49 gives bobx.
            server.addContact(device, "bo" + (char) ('a' + i / 26) + (char) ('a' + i % 26), "park",
                    Collections.singletonList("555-05" + (10 + i)), Collections.emptyList());
        }
        // The 51st contact, beyond the first page of 50.
        server.addContact(device, "Carl", "Park", Collections.singletonList("555-0600"), Collections.emptyList());
        RecyclerView list = openTab(2).getView().findViewById(R.id.safer_text_contacts_recycler);
        scrollToEnd(list); // "Carl Park" comes on the next page and sorts before the lowercase names
        // After the second page there are 51 contacts plus two more rows. The capitalised name
        // sorts before lowercase b, so it and a row above it take rows 0 and 1, a row for b takes
        // row 2, and the 50 lowercase names move to rows 3 to 52. bobv, 47th from zero among them,
        // lands on row 50.
        assertEquals(53, list.getAdapter().getItemCount());
        assertEquals("bobv park\n", row(list, 50));
        assertEquals("bobx park\n", row(list, 52));
    }

    @Test
    public void webVisitsShowTitleOrAddressAndOpenInTheAppOrSayTheyCant() {
        parentWithIPhone(false);
        // A visit with neither title nor address; as the newest it is row 0, and tapping it only
        // shows a toast.
        server.addWebVisit(device, null, null, new Date(NOW));
        // With an empty title, the row shows the address instead.
        server.addWebVisit(device, "", "https://example.com/untitled", new Date(NOW - 60_000));
        for (int i = 2; i < 55; i++) {
            server.addWebVisit(device, "Page " + i, "https://example.com/" + i, new Date(NOW - i * 60_000L));
        }
        Fragment visits = openTab(3);
        RecyclerView list = visits.getView().findViewById(R.id.safer_text_web_recycler);
        assertEquals(51, list.getAdapter().getItemCount());
        assertTrue(row(list, 1).startsWith("https://example.com/untitled\n" + today(NOW - 60_000) + "\n"));
        assertTrue(row(list, 2).startsWith("Page 2\n"));
        scrollToEnd(list);
        assertEquals(55, list.getAdapter().getItemCount());

        tapRow(list, 0);
        assertEquals("Unable to open this page...", ShadowToast.getTextOfLatestToast());
        // Row 2 has both a title and an address, so it opens in a BannerFragment inside the web
        // tab.
        tapRow(list, 2);
        Fragment page = child(visits, R.id.safer_text_web_fragment_container);
        assertTrue(page instanceof BannerFragment);
        WebView web = page.getView().findViewById(R.id.banner_web_view);
        assertEquals("https://example.com/2", shadowOf(web).getLastLoadedUrl());
        page.getView().findViewById(R.id.banner_close).performClick();
        AppTestSupport.awaitNetwork();
        // Closing the banner leaves the container empty again.
        assertNull(child(visits, R.id.safer_text_web_fragment_container));
    }

    @Test
    public void aWebListLeftAndOpenedAgainKeepsItsPlaceAndTheNextPageDoesNotPullItBack() {
        parentWithIPhone(false);
        // 160 visits, enough for several pages.
        for (int i = 0; i < 160; i++) {
            server.addWebVisit(device, "Page " + i, "https://example.com/" + i, new Date(NOW - i * 60_000L));
        }
        RecyclerView list = openTab(3).getView().findViewById(R.id.safer_text_web_recycler);
        // Moves the list away from the top before the tab is left.
        list.scrollToPosition(30);
        AppTestSupport.awaitNetwork();
        View tabs = ((FenteVelFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                .getView().findViewById(R.id.safer_text_bottom_navigation);
        tap(tabs, 0);
        tap(tabs, 3);
        // Switching tabs rebuilt the web list, so it is looked up again from Main.
        list = main.findViewById(R.id.safer_text_web_recycler);
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        int kept = rows.findFirstVisibleItemPosition();
        // The rebuilt list opens at its old place rather than at row 0.
        assertTrue(kept > 0);
        scrollToEnd(list);
        // Loading the next page moves the view forward instead of pulling it back to the kept
        // position.
        assertTrue(rows.findFirstVisibleItemPosition() > kept);
    }

    @Test
    public void backOnAListsNoticeClosesTheNoticeAndStaysOnTheList() {
        parentWithIPhone(false);
        int[] containers = {R.id.safer_text_chats_fragment_container, R.id.safer_text_calls_fragment_container,
                R.id.safer_text_contacts_fragment_container, R.id.safer_text_web_fragment_container};
        for (int tab = 0; tab < 4; tab++) {
            // The notice is set again for every tab, so each list opens with it.
            server.setNotice(device, "Backups are switched off on this iPhone.");
            // Only the first pass launches the app; later passes switch tabs inside the same Main.
            if (tab == 0) openTab(0);
            FenteVelFragment saferText = (FenteVelFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            tap(saferText.getView().findViewById(R.id.safer_text_bottom_navigation), tab);
            Fragment list = child(saferText, R.id.safer_text_fragment_container);
            // The notice shows as an InfoScreenFragment in the list's own container.
            assertTrue(child(list, containers[tab]) instanceof InfoScreenFragment);
            // Back goes to the notice first: the notice is removed and Main keeps running.
            main.onBackPressed();
            AppTestSupport.awaitNetwork();
            assertNull(child(list, containers[tab]));
            assertFalse(main.isFinishing());
        }
    }

    @Test
    public void aOneLetterFirstNameTooWideWithItsCountIsCut() {
        // Built on its own, outside any list, so only its fitting of names is exercised.
        NamesTextView names = new NamesTextView(RuntimeEnvironment.getApplication(), null);
        names.setNames(new ArrayList<>(Arrays.asList("A", "Bo", "Cy")));
        names.layout(0, 0, 3, 20); // narrower than "A +2"
        names.draw(new Canvas(Bitmap.createBitmap(3, 20, Bitmap.Config.ARGB_8888)));
        // Even the one-letter first name is cut with an ellipsis, while the count of the other two
        // names is kept.
        assertEquals("A\u2026 +2", names.getText().toString());
    }

    @Test
    public void aDemoParentSeesTheListsWithImportSuspended() {
        parentWithIPhone(true);
        for (int i = 0; i < 55; i++) {
            // Calls with no contact and no name; the newest number is 555-0410.
            server.addCall(device, 0, null, "555-04" + (10 + i), false, new Date(NOW - i * 60_000L), "0:10");
        }
        Fragment calls = openTab(1);
        RecyclerView list = calls.getView().findViewById(R.id.safer_text_calls_recycler);
        // A call without a name starts with an empty line before its number.
        assertTrue(row(list, 0).startsWith("\n555-0410\n"));
        // For a demo parent this button stays hidden, unlike in the recent-chats test.
        assertFalse(calls.getView().findViewById(R.id.safer_text_button_new_content).isShown());
    }
}

