/*
 * Robolectric tests for Main's first tab. Each test starts with a paid parent logged in and one
 * child device on a local server, which is started before the test and stopped after it. A helper
 * registers that device and uploads an app whose review is built from plain maps. The tests then
 * open Main and read the visible texts by laying out and walking the view tree. They drive touches
 * and taps and look up fragments to check the list sections, the pull-to-reload, the review
 * screen, the guide WebView and the not-connected screen.
 */
package com.tortenix.parent.view.main;

import static com.tortenix.parent.view.main.MainTestSupport.createChild;
import static com.tortenix.parent.view.main.MainTestSupport.createDevice;
import static com.tortenix.parent.view.main.MainTestSupport.follow;
import static com.tortenix.parent.view.main.MainTestSupport.openMainFromLauncher;
import static com.tortenix.parent.view.main.MainTestSupport.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tortenix.common.data.model.Device;
import com.tortenix.parent.AppTestSupport;
import com.tortenix.parent.view.device.AddDeviceStep2Activity;
import com.tortenix.parentapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.concern.ui.AppsOfConcernFragment;
import app.review.ReviewFragment;
import app.screens.AnomalyFragment;
import app.screens.WebViewFragment;
import standin.BackendStandIn;

/** Main's first tab: the device's apps of concern, an app's review and its parent guides. */
@RunWith(RobolectricTestRunner.class)
public class AppsOfConcernJobsTest {

    /**
     * Replaced before every test and stopped after it, so registered devices and installed apps
     * never carry over between tests.
     */
    private BackendStandIn server;
    /**
     * Only created in setUp, not registered; tests that need a connected device call
     * deviceWithRouletteChat, which registers it with its registration code.
     */
    private Device phone;

    @Before
    public void paidParentWithADevice() {
        server = AppTestSupport.startServer();
        AppTestSupport.paidParentLoggedIn(server, "aoc@example.com", "secret1");
        // Leaving the device unregistered here is what lets
        // anUnregisteredDeviceShowsTheSetUpScreen find the set-up screen.
        phone = createDevice(createChild("Sam"), "Sam's phone");
    }

    @After
    public void stopServer() {
        AppTestSupport.stopServer(server);
    }

    /** The child's device registers and uploads a red app with its review. */
    private long deviceWithRouletteChat() {
        // Registering with the device's code turns the created device into a connected one; the
        // returned id keys the installed apps added to it later.
        long deviceId = server.registerDevice(phone.registrationCode, "android", true);
        Map<String, Object> review = new HashMap<>();
        review.put("developer", "Roulette Inc");
        review.put("red_age", 16);
        // Violence scores 0, and the review test expects only Strangers under Risks, with its 4
        // shown as the risk_score progress.
        review.put("red_ratings", Arrays.asList(rating("Strangers", 4), rating("Violence", 0)));
        // The bold markup is expected on screen as the plain text "Video chat with strangers.".
        review.put("summary", "Video chat with <b>strangers</b>.");
        review.put("parent_guides", Arrays.asList(guide("Talking about strangers", server.baseUrl() + "guides/strangers")));
        // The red level is what puts the app under the Age inappropriate heading in the list.
        server.addInstalledApp(deviceId, "com.example.roulette", "Roulette Chat", "red", review);
        return deviceId;
    }

    private static Map<String, Object> rating(String title, int score) {
        Map<String, Object> rating = new HashMap<>();
        rating.put("title", title);
        rating.put("score", score);
        return rating;
    }

    private static Map<String, Object> guide(String title, String url) {
        Map<String, Object> guide = new HashMap<>();
        guide.put("title", title);
        guide.put("url", url);
        return guide;
    }

    private static Fragment shown(MainActivity main) {
        // Main swaps its tab and the detail screens into this one container, so this tells which
        // screen is current.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The texts the screen shows, top to bottom. */
    private static List<String> texts(View root) {
        // A fixed 1080 by 1920 measure and layout makes the list create its rows before their
        // texts are read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view is skipped with its whole subtree, so hidden texts never reach
        // the expected lists.
        if (view.getVisibility() != View.VISIBLE) return;
        // Blank texts are skipped too, so empty labels don't add entries to the compared lists.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Drags the list down with a finger and lets go. */
    private static void pullDown(View view) {
        // All events share one time; the moves go from y 340 to 1100 in 40-pixel steps, an
        // 800-pixel drag from the press at 300.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 500, 300, 0));
        for (int y = 340; y <= 1100; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 500, 1100, 0));
        // The reload starts when the spinner has settled, an animation that runs as frames are drawn;
        // Robolectric draws none (robolectric#5375), so the settling frames are drawn here.
        ViewGroup swipe = (ViewGroup) view;
        // Off-screen canvas the size of the swipe container, used only as a target for the
        // settling frames.
        Canvas frame = new Canvas(Bitmap.createBitmap(swipe.getWidth(), swipe.getHeight(), Bitmap.Config.ARGB_8888));
        try {
            // This draw overload takes a drawing time and runs the child's animation at that time,
            // so it is reached by reflection.
            Method draw = View.class.getDeclaredMethod("draw", Canvas.class, ViewGroup.class, long.class);
            draw.setAccessible(true);
            for (int i = 0; i < swipe.getChildCount(); i++) {
                // Frames are drawn 100 ms apart until the child's animation clears, stopping after
                // 5 seconds of animation time, at most 50 frames per child.
                for (long at = time; swipe.getChildAt(i).getAnimation() != null && at < time + 5000; at += 100) {
                    draw.invoke(swipe.getChildAt(i), frame, swipe, at);
                }
            }
        } catch (ReflectiveOperationException e) {
            // A missing method fails the test rather than silently skipping the reload.
            throw new AssertionError(e);
        }
        // The reload's requests must finish before the caller reads the list again.
        AppTestSupport.awaitNetwork();
    }

    @Test
    public void appsOfConcernShowInTheirSectionsAndAPullReloadsThem() {
        long deviceId = deviceWithRouletteChat();
        MainActivity main = openMainFromLauncher();
        assertTrue(shown(main) instanceof AppsOfConcernFragment);
        View list = main.findViewById(R.id.recyclerView);
        // With only the red app, the Be aware of section shows its empty-state text.
        assertEquals(Arrays.asList("Age inappropriate", "Roulette Chat", "Be aware of", "Good job! No apps here."), texts(list));

        // Added only on the server, so the list can show it only if the pull fetched the apps
        // again.
        server.addInstalledApp(deviceId, "com.example.snap", "Snap Pics", "yellow", null);
        pullDown(main.findViewById(R.id.swipeContainer));
        assertEquals(Arrays.asList("Age inappropriate", "Roulette Chat", "Be aware of", "Snap Pics"), texts(list));
    }

    @Test
    public void anUnregisteredDeviceShowsTheSetUpScreen() {
        MainActivity main = openMainFromLauncher();
        Fragment tab = shown(main);
        assertTrue(tab instanceof AppsOfConcernFragment);
        // With the device never registered, the tab puts AnomalyFragment into its own child
        // container.
        Fragment anomaly = tab.getChildFragmentManager().findFragmentById(R.id.child_fragment_container);
        assertTrue(anomaly instanceof AnomalyFragment);
        // it covers the list of the device shown before
        assertEquals(PixelFormat.OPAQUE, anomaly.getView().getBackground().getOpacity());
        assertEquals("This device is not connected yet. Finish connecting it.", texts(main.findViewById(R.id.child_fragment_container)).get(0));
        // Tapping the message must lead to step 2 of adding a device, which shows the registration
        // code of the device made in setUp.
        main.findViewById(R.id.anomaly_message).performClick();
        AddDeviceStep2Activity step2 = follow(AddDeviceStep2Activity.class);
        assertEquals(phone.registrationCode, ((TextView) step2.findViewById(R.id.device_code)).getText().toString());
    }

    @Test
    public void aTappedAppShowsItsReview() {
        deviceWithRouletteChat();
        MainActivity main = openMainFromLauncher();
        tapText(main.findViewById(R.id.fragment_container), "Roulette Chat");

        assertTrue(shown(main) instanceof ReviewFragment);
        View review = main.findViewById(R.id.fragment_container);
        // The markup in the summary shows as plain text, and the Violence rating with score 0 is
        // not listed under Risks.
        assertEquals(Arrays.asList("Roulette Chat", "by Roulette Inc",
                "TorteNix age rating", "16+", "No one under age 16 should have this app.",
                "Risks", "Strangers",
                "This is an independent review. We are not affiliated with Roulette Inc.",
                "Summary", "Video chat with strangers.",
                "Related links", "See our parent guides:", "Talking about strangers"), texts(review));
        assertEquals(4, ((SeekBar) review.findViewById(R.id.risk_score)).getProgress());
    }

    @Test
    public void aParentGuideOpensInTheWebView() {
        deviceWithRouletteChat();
        MainActivity main = openMainFromLauncher();
        tapText(main.findViewById(R.id.fragment_container), "Roulette Chat");
        // The second tap hits the guide link inside the review that the first tap opened.
        tapText(main.findViewById(R.id.fragment_container), "Talking about strangers");

        assertTrue(shown(main) instanceof WebViewFragment);
        WebView page = findWebView(main.findViewById(R.id.fragment_container));
        // Robolectric's shadow records the loaded URL, so the check only compares it with the
        // guide's address on the local server.
        assertEquals(server.baseUrl() + "guides/strangers", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Depth-first search that returns the first WebView under the given view, or null if there is
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
