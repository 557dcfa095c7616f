/*
 * Helpers the main-screen tests share. createChild and createDevice submit the app's own request
 * classes and block on AppTestSupport.awaitNetwork, so a parent must be logged in and a server
 * running first. openMainFromLauncher and follow move between activities by draining Robolectric's
 * queue of started-activity intents. tapText and dialogView find and tap views in the current
 * layout or a shown DialogFragment, waiting for the network after each tap.
 */
package com.tortenix.parent.view.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tortenix.common.data.model.Child;
import com.tortenix.common.data.model.Device;
import com.tortenix.parent.AppTestSupport;
import com.tortenix.parent.view.signup.LoggedOutActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import app.remote.requests.ChildCreator;
import app.remote.requests.DeviceCreator;

/** What the main-screen tests share: reaching Main from the launcher, taps on rows and dialogs. */
final class MainTestSupport {

    /**
     * Only static helpers; no instances.
     */
    private MainTestSupport() {
    }

    /** A child made through the app's own request. */
    static Child createChild(String name) {
        AppTestSupport.Outcome<Child> outcome = new AppTestSupport.Outcome<>();
        // Every child gets the same birth date and the "Europe/Paris" time zone; the Superpowers
        // tests read that zone back on schedule cards.
        new ChildCreator(name, new Date(1262304000000L), "Europe/Paris", outcome).submit();
        AppTestSupport.awaitNetwork();
        // The request's error is the assertion message, so a failed create reports what the server
        // said; the first element of the body is the created child.
        assertNotNull(outcome.error, outcome.body);
        return outcome.body.get(0);
    }

    /** A device made through the app's own request (its registration code is in the answer). */
    static Device createDevice(Child child, String name) {
        AppTestSupport.Outcome<Device> outcome = new AppTestSupport.Outcome<>();
        new DeviceCreator(child.id, name, false, outcome).submit();
        AppTestSupport.awaitNetwork();
        // Same check as for children; the returned device carries the registration code tests pass
        // to registerDevice.
        assertNotNull(outcome.error, outcome.body);
        return outcome.body.get(0);
    }

    /** Starts the launcher (a parent is logged in) and follows it to the main screen. */
    static MainActivity openMainFromLauncher() {
        // The launcher is started with no intent, and since a parent is logged in it goes on to
        // request Main, which follow then starts.
        Robolectric.buildActivity(LoggedOutActivity.class).setup();
        AppTestSupport.awaitNetwork();
        return follow(MainActivity.class);
    }

    /** Starts the next activity that was asked for, which must be of this type. */
    static <T extends Activity> T follow(Class<T> type) {
        Intent next;
        // Intents are popped in order, and any of another type are thrown away on the way, so a
        // test that needs an earlier activity must follow it first. An empty queue fails the test.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                // The activity is built from the very intent that asked for it, so its extras
                // reach it, and it is run through its full setup lifecycle.
                T activity = Robolectric.buildActivity(type, next).setup().get();
                AppTestSupport.awaitNetwork();
                return activity;
            }
        }
        fail(type.getSimpleName() + " was not started");
        // Never reached, because fail throws; the return only satisfies the compiler.
        return null;
    }

    /** Taps the view under root whose text is exactly this. */
    static void tapText(View root, String text) {
        // Measures and lays out the root at a fixed 1080x1920, so freshly shown dialogs and rows
        // have sizes before they are searched and clicked.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View view = findText(root, text);
        assertNotNull("no view shows \"" + text + "\"", view);
        // Climbs from the matched TextView to the nearest ancestor that has a click listener,
        // since rows often put the listener on their container. If none has one, it stops at the
        // topmost View and clicks that.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppTestSupport.awaitNetwork();
    }

    /**
     * Depth first, in child order, so the first match wins. The whole text must be equal, and
     * contentEquals compares styled text by its characters. Returns null when nothing matches.
     */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The dialog fragment shown under this tag, by the activity or one of its fragments. */
    static View dialogView(FragmentActivity activity, String tag) {
        // Idling first lets pending show() transactions commit; the cast fails if the tag belongs
        // to a fragment that is not a dialog.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) find(activity.getSupportFragmentManager(), tag);
        assertNotNull("no dialog " + tag, dialog);
        return dialog.getDialog().getWindow().getDecorView();
    }

    /**
     * Checks this manager first, then recurses into each fragment's child manager; once found is
     * set, the guard stops further searching, so the first match in fragment order wins.
     */
    private static Fragment find(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        for (Fragment fragment : manager.getFragments()) {
            if (found == null) found = find(fragment.getChildFragmentManager(), tag);
        }
        return found;
    }
}
