/*
 * Holds the shared set-up for the app tests. startServer and stopServer bracket each test: they
 * reset the app's static singletons by reflection and point ApiClient at a fresh BackendStandIn.
 * awaitNetwork drains OkHttp's dispatcher and the main looper together, so callbacks have run
 * before anything is asserted. signUp, logIn, paidParentLoggedIn and addChildWithDevice build the
 * usual starting state on top of these, and Outcome records what a request's callback received.
 */
package com.tortenix.parent;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tortenix.common.data.model.Child;
import com.tortenix.common.data.model.Device;
import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.common.data.model.User;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.GregorianCalendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import api.ApiCallback;
import app.core.ApiServiceHolder;
import app.core.ParentDataRepository;
import app.core.SessionManager;
import app.remote.requests.Callback2;
import app.remote.requests.ChildCreator;
import app.remote.requests.DeviceCreator;
import app.remote.requests.LoginRequest;
import net.api.ApiClient;
import okhttp3.Dispatcher;
import org.greenrobot.eventbus.EventBus;
import standin.BackendStandIn;

/**
 * Shared by the tests: starts the server stand-in and points the app at it, waits for the network
 * without sleeping, and makes a signed-up (paid) parent.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Starts the stand-in and points ApiClient at it (after the Application set R.string.base_url).
     * Robolectric keeps static fields between tests, so the app's singletons start afresh here.
     */
    public static BackendStandIn startServer() {
        // The reset runs before the server starts, so this test does not reuse an instance left
        // over from the previous one.
        resetSingletons();
        BackendStandIn server = BackendStandIn.start();
        // Replaces the address the Application set, so every request from here on goes to this
        // server.
        ApiClient.baseUrl = server.baseUrl();
        return server;
    }

    /** Stops the stand-in; this test's Application and services stop listening on the shared bus. */
    public static void stopServer(BackendStandIn server) {
        // Calls still in flight are finished first, so none reaches a stopped server or delivers
        // callbacks into the next test.
        awaitNetwork();
        EventBus bus = EventBus.getDefault();
        // The check lets stopServer run whether or not the Application is still registered.
        if (bus.isRegistered(TorteNixApplication.instance)) bus.unregister(TorteNixApplication.instance);
        resetSingletons();
        server.stop();
    }

    /**
     * Runs the main looper and waits on OkHttp's dispatcher until no call is running or queued and
     * the main looper has run every answer it was handed.
     */
    public static void awaitNetwork() {
        Dispatcher dispatcher = ApiClient.httpClient.dispatcher();
        // Idling first runs anything already posted to the main thread, which can enqueue the
        // calls the loop then waits for.
        shadowOf(Looper.getMainLooper()).idle();
        while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0) {
            CountDownLatch idle = new CountDownLatch(1);
            // Each round uses a fresh latch; the dispatcher runs the callback when its running and
            // queued counts both reach zero.
            dispatcher.setIdleCallback(idle::countDown);
            try {
                // Checked again after the callback is installed: if the last call ended in
                // between, the idle callback would never fire and the wait would time out after 20
                // seconds.
                if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0) {
                    assertTrue("network calls did not finish", idle.await(20, TimeUnit.SECONDS));
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            } finally {
                // Cleared so that this round's latch is not counted down later.
                dispatcher.setIdleCallback(null);
            }
            // Responses are delivered on the main looper, and running them may start new calls, so
            // the loop repeats until a round finds nothing running or queued.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs a parent up through the stand-in's HTTP API (the app itself stays logged out). */
    public static void signUp(BackendStandIn server, String email, String password) {
        try {
            // Every value travels URL-encoded in the query string (an email containing + is sent
            // as %2B), and the first and last names are fixed.
            URL url = new URL(server.baseUrl() + "api/parents?email=" + URLEncoder.encode(email, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8") + "&first_name=Pat&last_name=Parent");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            // Any status other than 200 fails the caller's test.
            assertTrue("sign-up answered " + connection.getResponseCode(), connection.getResponseCode() == 200);
            connection.disconnect();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the app's own LoginRequest; returns SessionManager's user. */
    public static User logIn(String email, String password) {
        // An array, so the anonymous callback can write to it; null after the wait means onFailure
        // never ran.
        final String[] failure = {null};
        new LoginRequest(email, password, new Callback2() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String message) {
                failure[0] = message;
            }
        }).login();
        awaitNetwork();
        // Success is inferred from the absence of a failure message, since onSuccess records
        // nothing.
        if (failure[0] != null) fail("login failed: " + failure[0]);
        return SessionManager.getInstance().getCurrentUser();
    }

    /** A signed-up, paid parent, logged in to the app. */
    public static User paidParentLoggedIn(BackendStandIn server, String email, String password) {
        signUp(server, email, password);
        // Marked paid before logging in, so the user the session loads is already paid.
        server.markPaid(email);
        return logIn(email, password);
    }

    /** Adds a child with one device through ChildCreator and DeviceCreator, as the logged-in parent; returns {childId, deviceId}. */
    public static long[] addChildWithDevice(String name, boolean enableFenteVel) {
        Outcome<Child> child = new Outcome<>();
        // AddEditChildActivity hands the timezone over in the third place.
        new ChildCreator(name, new GregorianCalendar(2015, 2, 4).getTime(), "UTC", child).submit();
        awaitNetwork();
        assertTrue(child.error, child.succeeded);
        Outcome<Device> device = new Outcome<>();
        // The new child's id is read from the first entry of the response body.
        new DeviceCreator(child.body.get(0).id, name + "'s phone", enableFenteVel, device).submit();
        awaitNetwork();
        assertTrue(device.error, device.succeeded);
        // The pair is {childId, deviceId}; callers index it with 0 and 1.
        return new long[]{child.body.get(0).id, device.body.get(0).id};
    }

    /** What a request hands its caller: the body, or the error message. */
    public static class Outcome<T extends ResponseWrapper.ObjectOrError> extends ApiCallback<T> implements Callback2 {
        public ResponseWrapper<T> body;
        public boolean succeeded;
        public String error;

        @Override
        public void onSuccess(ResponseWrapper<T> body) {
            this.body = body;
            succeeded = true;
        }

        @Override
        public void onSuccess() {
            succeeded = true;
        }

        @Override
        public void onFailure(String message) {
            error = message;
        }
    }

    private static void resetSingletons() {
        try {
            // The old ApiServiceHolder is taken off the default EventBus before its field is
            // cleared; otherwise it would keep receiving events after the next test builds a new
            // one.
            java.lang.reflect.Field holder = ApiServiceHolder.class.getDeclaredField("instance");
            holder.setAccessible(true);
            Object old = holder.get(null);
            if (old != null && EventBus.getDefault().isRegistered(old)) EventBus.getDefault().unregister(old);
            // Each of these classes must declare a static field named instance; a renamed field
            // throws NoSuchFieldException, which is turned into an AssertionError below.
            for (Class<?> singleton : new Class<?>[]{ApiServiceHolder.class, SessionManager.class, ParentDataRepository.class}) {
                java.lang.reflect.Field field = singleton.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
