/*
 * Exercises PushMessagingService by handing it RemoteMessage objects directly, then checking what
 * follows: the notification posted under one fixed id, the intent a tap sends through
 * LoggedOutActivity to Main, popups started as a new task, EventBus status events, device-info
 * reloads in ParentDataRepository, and the push token the server holds. setUp makes two children,
 * Ann with an unregistered phone and Ben with a registered one. That way a tapped notification can
 * be shown to select Ben rather than the first child.
 */
package com.tortenix.parent.view.main;

import static com.tortenix.parent.view.main.MainTestSupport.createChild;
import static com.tortenix.parent.view.main.MainTestSupport.createDevice;
import static com.tortenix.parent.view.main.MainTestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.tortenix.common.data.model.Child;
import com.tortenix.common.data.model.Device;
import com.tortenix.parent.AppTestSupport;
import com.tortenix.parent.systemConnections.PushMessagingService;
import com.tortenix.parent.view.popup.PopupActivity;
import com.tortenix.parent.view.signup.LoggedOutActivity;
import com.tortenix.parentapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import app.core.ApiServiceHolder;
import app.core.ParentDataRepository;
import app.superpowers.schedule.SuperpowersFragment;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {

    private BackendStandIn server;
    private PushMessagingService service;
    private Child ben;
    private Device benPhone;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        AppTestSupport.paidParentLoggedIn(server, "push@example.com", "secret1");
        createDevice(createChild("Ann"), "Ann's phone");
        ben = createChild("Ben");
        benPhone = createDevice(ben, "Ben's phone");
        server.registerDevice(benPhone.registrationCode, "android", true);
        service = Robolectric.setupService(PushMessagingService.class);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer(server);
    }

    /**
     * Pairs the arguments as key, value, key, value; for example receive("type", "status") gives
     * {type=status}. An odd count throws ArrayIndexOutOfBoundsException. The network wait lets any
     * request the message triggers finish.
     */
    private void receive(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        service.onMessageReceived(new RemoteMessage.Builder("parent@fcm").setData(data).build());
        AppTestSupport.awaitNetwork();
    }

    /**
     * Every notification is read under id 123, and a later one replaces an earlier one there. This
     * returns null when none was posted, which the status and content tests rely on.
     */
    private Notification posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(123);
    }

    @Test
    public void aTappedNotificationLeadsThroughTheLauncherToTheChildAndDevice() {
        // The first alert carries no ids; the second replaces it, and its tap must carry Ben's
        // child and device ids.
        receive("type", "new_alert", "title", "Alert", "body", "An earlier alert, still untapped");
        receive("type", "new_alert", "title", "Alert", "body", "Ben installed an app",
                "child_id", String.valueOf(ben.id), "device_id", String.valueOf(benPhone.id));

        Notification notification = posted();
        assertEquals("Ben installed an app", shadowOf(notification).getContentText().toString());
        // getSavedIntent gives the intent wrapped in the PendingIntent; it targets the launcher,
        // not Main.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoggedOutActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(LoggedOutActivity.class, tap).setup();
        AppTestSupport.awaitNetwork();
        MainActivity main = follow(MainActivity.class);
        // Ben and his phone are selected on Main, though Ann was created first.
        assertEquals("Ben", ((TextView) main.findViewById(R.id.current_child)).getText().toString());
        assertEquals("Ben's phone", ((TextView) main.findViewById(R.id.current_device)).getText().toString());
    }

    @Test
    public void aNotificationOnlyMessageShowsItsTitleAndBody() {
        // Built as a raw Bundle with the notification-payload keys rather than a data map, and
        // delivered without receive, so there is no network wait.
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Weekly report");
        message.putString("gcm.n.body", "Ben used 3 new apps");
        service.onMessageReceived(new RemoteMessage(message));

        // The title and body are copied onto the posted notification.
        assertEquals("Weekly report", shadowOf(posted()).getContentTitle().toString());
        assertEquals("Ben used 3 new apps", shadowOf(posted()).getContentText().toString());
    }

    @Test
    public void aPopupOpensMainForItsChildAndDevice() {
        receive("type", "show_popup", "body", "Ben's phone is off", "yes_message", "Show", "no_message", "Later",
                "child_id", String.valueOf(ben.id), "device_id", String.valueOf(benPhone.id));

        // peek leaves the intent queued so follow can still start it; NEW_TASK is required because
        // a service starts an activity from outside any activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        PopupActivity popup = follow(PopupActivity.class);
        assertEquals("Ben's phone is off", ((TextView) popup.findViewById(R.id.message_body)).getText().toString());
        // Answering with the yes button opens Main on the popup's child.
        popup.findViewById(R.id.yes_message).performClick();
        MainActivity main = follow(MainActivity.class);
        assertEquals("Ben", ((TextView) main.findViewById(R.id.current_child)).getText().toString());
    }

    public static class StatusListener {
        SuperpowersFragment.StatusChangeEvent event;

        @Subscribe
        public void onStatus(SuperpowersFragment.StatusChangeEvent event) {
            this.event = event;
        }
    }

    @Test
    public void aStatusMessagePostsTheEventAndLaterMessagesStillNotify() {
        StatusListener listener = new StatusListener();
        EventBus.getDefault().register(listener);
        // finally unregisters even if receive throws, so the default EventBus does not keep this
        // listener for later tests.
        try {
            receive("type", "status", "new_status_text", "Apps are blocked",
                    "child_id", String.valueOf(ben.id), "device_id", String.valueOf(benPhone.id));
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        assertEquals("Apps are blocked", listener.event.text);
        assertEquals(ben.id, listener.event.childId);
        // A status message posts the event but no notification.
        assertEquals(null, posted());

        // A later alert still notifies, and without ids its tap intent has no child_id extra, so
        // the default -1 comes back.
        receive("type", "new_alert", "body", "Something new");
        assertNotNull(posted());
        Intent target = shadowOf(posted().contentIntent).getSavedIntent();
        assertEquals(-1L, target.getLongExtra("child_id", -1L));
    }

    @Test
    public void newFenteVelContentReloadsTheDeviceInfoWithoutANotification() {
        java.util.List<Object> infos = new java.util.ArrayList<>();
        // Collects each non-null device info the repository publishes; exactly one is expected
        // after the message, with no notification.
        ParentDataRepository.getInstance().getLastDeviceInfoState().addObserver(state -> {
            if (state.getValue() != null) infos.add(state.getValue());
        });
        receive("type", "new_fentevel_content", "device_id", String.valueOf(benPhone.id));
        assertEquals(null, posted());
        assertEquals(1, infos.size());
    }

    @Test
    public void theTokenReachesTheServerAfterLoginAndAgainWhenItChanges() {
        // setUp's login must already have sent this token to the server.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, server.pushToken("push@example.com"));

        // the server holds another install's token until FCM hands this one to the service again
        ApiServiceHolder.getService().updateParentDevice("another install").enqueue(new AppTestSupport.Outcome<>());
        AppTestSupport.awaitNetwork();
        service.onNewToken(token);
        AppTestSupport.awaitNetwork();
        assertEquals(token, server.pushToken("push@example.com"));
    }
}
