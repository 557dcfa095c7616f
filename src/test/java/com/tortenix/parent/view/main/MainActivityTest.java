/*
 * Checks Main's layout and navigation: which bottom tabs appear with and without Safer Text, how
 * the child and device titles open dropdowns that switch the selection or start adding a device,
 * the anomaly message shown for an iOS device without its profile, and how a review notification
 * opens the review and a guide within it. Each test sets up accounts, children and devices on the
 * server through AppTestSupport and MainTestSupport, then opens Main from the launcher and taps
 * views directly. tapLink covers links inside styled text, which tapText cannot reach because they
 * are spans, not views.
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

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.tortenix.common.data.model.Child;
import com.tortenix.common.data.model.Device;
import com.tortenix.parent.AppTestSupport;
import com.tortenix.parent.systemConnections.PushMessagingService;
import com.tortenix.parent.view.device.AddDeviceStep1Activity;
import com.tortenix.parent.view.device.AddDeviceStep2Activity;
import com.tortenix.parent.view.signup.LoggedOutActivity;
import com.tortenix.parentapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import account.AccountFragment;
import app.review.ReviewFragment;
import app.screens.WebViewFragment;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BackendStandIn server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer(server);
    }

    /**
     * Each bottom-navigation item is a container whose first child is its title TextView;
     * positions are 0-based, so 3 is the fourth tab. Tab clicks in the tests target that same
     * first child.
     */
    private static String tabTitle(ViewGroup bar, int position) {
        return ((TextView) ((ViewGroup) bar.getChildAt(position)).getChildAt(0)).getText().toString();
    }

    @Test
    public void tabsTitlesAndDropdownSwitchChildAndAddDevice() {
        AppTestSupport.signUp(server, "main@example.com", "secret1");
        server.markPaid("main@example.com");
        server.setFenteVelStatus("main@example.com", "active");
        AppTestSupport.logIn("main@example.com", "secret1");
        Child ann = createChild("Ann");
        Device annPhone = createDevice(ann, "Ann's phone");
        // Only Ann's device is registered; Ben's is created but never registered, yet its name is
        // still what the device title shows once Ben is chosen.
        server.registerDevice(annPhone.registrationCode, "android", true);
        Child ben = createChild("Ben");
        createDevice(ben, "Ben's tablet");

        MainActivity main = openMainFromLauncher();

        ViewGroup bar = main.findViewById(R.id.bottom_navigation);
        // Four tabs because Safer Text is active for this parent; the test below shows three
        // without it.
        assertEquals(4, bar.getChildCount());
        assertEquals("Apps of concern", tabTitle(bar, 0));
        assertEquals("Superpowers", tabTitle(bar, 1));
        assertEquals("Safer Text", tabTitle(bar, 2));
        assertEquals("Account", tabTitle(bar, 3));
        TextView currentChild = main.findViewById(R.id.current_child);
        TextView currentDevice = main.findViewById(R.id.current_device);
        // Main opens on Ann, not Ben, though both children exist.
        assertEquals("Ann", currentChild.getText().toString());
        assertEquals("Ann's phone", currentDevice.getText().toString());

        // the child title opens the child entries; choosing Ben selects him and his device
        currentChild.performClick();
        tapText(dialogView(main, "dropdown_child"), "Ben");
        assertEquals("Ben", currentChild.getText().toString());
        assertEquals("Ben's tablet", currentDevice.getText().toString());

        // the device title opens the device entries; Add device opens step 1 for Ben
        currentDevice.performClick();
        // The device title's entries come up in a dialog under the same dropdown_child tag as the
        // child entries.
        ViewGroup rows = (ViewGroup) dialogView(main, "dropdown_child");
        tapText(rows, "Add device");
        AddDeviceStep1Activity step1 = follow(AddDeviceStep1Activity.class);
        // Step 1 names Ben, so Add device acts on the child chosen just before.
        assertEquals("Connect Ben's device", ((TextView) step1.findViewById(R.id.connect_xs_device)).getText().toString());

        // the last tab is the account
        ((ViewGroup) bar.getChildAt(3)).getChildAt(0).performClick();
        // The Account tab loads over the network before its fragment is checked.
        AppTestSupport.awaitNetwork();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AccountFragment);
    }

    @Test
    public void withoutSaferTextTheThirdTabIsTheAccount() {
        // A paid parent with no Safer Text status set, so the bar has three tabs and Account sits
        // at index 2.
        AppTestSupport.paidParentLoggedIn(server, "plain@example.com", "secret1");
        createChild("Jo");
        MainActivity main = openMainFromLauncher();

        ViewGroup bar = main.findViewById(R.id.bottom_navigation);
        assertEquals(3, bar.getChildCount());
        assertEquals("Account", tabTitle(bar, 2));
        ((ViewGroup) bar.getChildAt(2)).getChildAt(0).performClick();
        AppTestSupport.awaitNetwork();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AccountFragment);
    }

    /**
     * Looks for the ClickableSpan whose covered text equals the label exactly and calls onClick on
     * it with the view, as a tap on the link would. The cast fails if the text carries no spans,
     * and an AssertionError is thrown when no span matches, so a renamed link fails the test.
     */
    private static void tapLink(TextView view, String label) {
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (label.equals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())) {
                span.onClick(view);
                AppTestSupport.awaitNetwork();
                return;
            }
        }
        throw new AssertionError("no link " + label);
    }

    @Test
    public void anIosDeviceWithoutItsProfileOffersTheMdmCheckAndTheReinstall() {
        AppTestSupport.paidParentLoggedIn(server, "mdm@example.com", "secret1");
        Device phone = createDevice(createChild("Hal"), "Hal's phone");
        // Registered as an iOS device, which is what brings up the removed-profile message on
        // Main.
        server.registerDevice(phone.registrationCode, "ios", true);
        MainActivity main = openMainFromLauncher();

        TextView message = main.findViewById(R.id.anomaly_message);
        assertTrue(message.getText().toString().startsWith("The MDM profile has been removed"));
        // "Tap here" leads through two prompts: Yes to the installed question, then Done on the
        // install prompt.
        tapLink(message, "Tap here");
        tapText(dialogView(main, "safer_kid_installed_prompt"), "Yes");
        tapText(dialogView(main, "safer_kid_install_mdm_prompt"), "Done");
        // the stand-in still has no profile for the device, so the prompt comes again
        assertEquals("The management profile is not installed yet. Install it, then tap Done.",
                ((TextView) dialogView(main, "safer_kid_install_mdm_prompt").findViewById(app.common.R.id.message)).getText().toString());

        // The second link in the same message starts step 2 in reinstall mode.
        tapLink(message, "reinstall the child app");
        AddDeviceStep2Activity step2 = follow(AddDeviceStep2Activity.class);
        assertEquals("Reinstall the child app", step2.getTitle().toString());
        // Step 2 shows the device's existing registration code rather than a new one.
        assertEquals(phone.registrationCode, ((TextView) step2.findViewById(R.id.device_code)).getText().toString());
    }

    @Test
    public void anAppReviewNotificationOpensTheReviewWhoseGuideHidesTheTopBar() {
        AppTestSupport.paidParentLoggedIn(server, "guide@example.com", "secret1");
        Child ivy = createChild("Ivy");
        Device phone = createDevice(ivy, "Ivy's phone");
        long deviceId = server.registerDevice(phone.registrationCode, "android", true);
        // The guide URL is built from the server's base URL, so the WebView points at the test
        // server.
        Map<String, Object> guide = new HashMap<>();
        guide.put("title", "Chatty for parents");
        guide.put("url", server.baseUrl() + "guides/chatty");
        Map<String, Object> review = new HashMap<>();
        review.put("summary", "A chat app.");
        review.put("parent_guides", Collections.singletonList(guide));
        // The review with its guide hangs on the installed app "com.chatty" of Ivy's registered
        // device, matched below by package and device id.
        server.addInstalledApp(deviceId, "com.chatty", "Chatty", "red", review);

        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        Map<String, String> data = new HashMap<>();
        data.put("type", "android_review");
        data.put("package", "com.chatty");
        data.put("child_id", String.valueOf(ivy.id));
        data.put("device_id", String.valueOf(deviceId));
        // The push carries the review type, package, child id and device id that the
        // notification's tap intent needs.
        service.onMessageReceived(new RemoteMessage.Builder("parent@fcm").setData(data).build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The posted notification's content intent targets LoggedOutActivity; starting that
        // activity with the saved intent replays the tap, and the launcher then goes on to Main.
        Robolectric.buildActivity(LoggedOutActivity.class, shadowOf(shadowOf(manager).getNotification(123).contentIntent).getSavedIntent()).setup();
        AppTestSupport.awaitNetwork();
        MainActivity main = follow(MainActivity.class);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ReviewFragment);

        // Tapping the guide title swaps the fragment container to a WebViewFragment and hides the
        // top bar.
        tapText(main.findViewById(R.id.fragment_container), "Chatty for parents");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof WebViewFragment);
        assertEquals(View.GONE, main.findViewById(R.id.top_bar).getVisibility());

        // Back pops the WebView; idling the main looper lets the fragment transaction and the
        // visibility change run before the asserts.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ReviewFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.top_bar).getVisibility());
    }
}
