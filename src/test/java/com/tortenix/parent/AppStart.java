/*
 * Launches the app for a person to look at rather than to assert on. main runs the single start
 * method through JUnitCore under the Robolectric runner. start launches a BackendStandIn, builds
 * LoggedOutActivity through its full start-up and waits for the network. It then prints the
 * activity's name, its title and every visible text. Failures are printed as stack traces and
 * turned into the exit status.
 */
package com.tortenix.parent;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortenix.parent.view.signup.LoggedOutActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BackendStandIn;

/**
 * Starts the app the way its host does: the backend stand-in on 127.0.0.1, then Robolectric creates
 * TorteNixApplication from the manifest and launches the launcher activity; prints what the screen shows.
 * Run with README's start command (not a test: surefire does not pick it up).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        // Set before JUnitCore starts the Robolectric runner, so the property is in place when the
        // runner reads it.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit status is 0 on success and 1 if start failed, so a shell can tell the two
        // apart.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        BackendStandIn server = AppTestSupport.startServer();
        try {
            Activity activity = Robolectric.buildActivity(LoggedOutActivity.class).setup().get();
            AppTestSupport.awaitNetwork();
            System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
            print(activity.getWindow().getDecorView());
        } finally {
            // Stopped in finally, so a failed launch still stops the server and resets the app's
            // singletons.
            AppTestSupport.stopServer(server);
        }
    }

    private static void print(View view) {
        // A view that is not visible is skipped along with all its children, so hidden or gone
        // parts of the screen print nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Clickable text views get a trailing marker; for example, a clickable view reading OK
            // prints as [OK] (tap).
            System.out.println("  [" + ((TextView) view).getText() + "]" + (view.isClickable() ? " (tap)" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
