package com.tortenix.parent.systemConnections;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tortenix.parent.view.main.MainActivity;
import com.tortenix.parent.view.popup.PopupActivity;
import com.tortenix.parent.view.signup.LoggedOutActivity;
import com.tortenix.parentapp.R;

import app.core.ParentDataRepository;
import app.core.SessionManager;
import app.remote.requests.PushConfigurator;
import app.superpowers.schedule.SuperpowersFragment;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import app.logging.AppLogger;

/**
 * Receives FCM messages and token changes. Data messages are routed by their "type" and
 * "new_status_text" keys, and only messages that are not routed elsewhere become a system
 * notification.
 */
public class PushMessagingService extends FirebaseMessagingService {

    /**
     * Parsed payload values. -1 and null mean the key was not sent, and handleMessage tests
     * against these defaults when choosing where a tap leads.
     */
    String body = null;
    String title = null;
    long childId = -1;
    long deviceId = -1;
    String iosBundle = null;
    String androidPackage = null;

    boolean showNotification = true;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        AppLogger.log("Received push notification");

        // Messages that arrive while logged out are dropped, not kept for a later login.
        if (SessionManager.getInstance().isLoggedIn()) {
            handleMessage(remoteMessage);
        } else {
            AppLogger.log("Did not show the notification to the user because he is not logged in.");
        }
    }

    @Override
    public void onNewToken(String token) {
        // FCM calls this when the registration token changes, so the push setup is run again with
        // the new token.
        super.onNewToken(token);
        new PushConfigurator().configure();
    }

    /**
     * Read the payload and save it to the corresponding variables.
     *
     * @param data Data to read.
     */
    private void readPayload(Map<String, String> data) {
        body = data.get("body");
        title = data.get("title");
        // child_id and device_id must be decimal longs, since Long.valueOf throws
        // NumberFormatException otherwise.
        if (data.containsKey("child_id")) {
            childId = Long.valueOf(data.get("child_id"));
        }
        if (data.containsKey("device_id")) {
            deviceId = Long.valueOf(data.get("device_id"));
        }
        // A review target is kept only when "type" names that platform. For example, a "bundle"
        // key on an android_review message is ignored.
        if ("ios_review".equals(data.get("type"))) {
            iosBundle = data.get("bundle");
        }
        if ("android_review".equals(data.get("type"))) {
            androidPackage = data.get("package");
        }
    }

    /**
     * Create a notification object, creating the notification channel first where it is needed.
     *
     * @param pendingIntent The intent that should get triggered after the notification is clicked.
     * @return Built notification.
     */
    private Notification buildNotification(PendingIntent pendingIntent) {
        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one given to the builder below. Creating a channel
            // that already exists does not apply new light or importance settings, so edits here
            // reach only new installs.
            NotificationChannel channel = new NotificationChannel("com.tortenix.parentapp.ANDROID", "ANDROID CHANNEL",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE); // hide sensitive content on the lock screen

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            notificationBuilder = new NotificationCompat.Builder(this, "com.tortenix.parentapp.ANDROID");
        } else {
            // Below Android O there are no channels, so the builder takes no channel id.
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        return notificationBuilder
                .setSmallIcon(R.drawable.ic_shield_todo)
                .setContentTitle(title)
                .setContentText(body)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent) // Set the intent that will fire when the user taps the notification
                .build();
    }

    /**
     * Handle received message.
     *
     * @param message Received message.
     */
    private void handleMessage(RemoteMessage message) {
        // Each message starts from the defaults: nothing is carried over from an earlier one.
        body = title = iosBundle = androidPackage = null;
        childId = deviceId = -1;
        showNotification = true;
        // Check if message contains a data payload.
        if (!message.getData().isEmpty()) {

            final Map<String, String> data = message.getData();
            // The status check comes first, so a message with "new_status_text" is intercepted
            // even when its type is show_popup or new_fentevel_content.
            if (data.containsKey("type") && data.containsKey("new_status_text")) {
                AppLogger.log("new_status_text: %s", data.get("new_status_text"));

                postStatusEvent(data);

                showNotification = false;// intercept new status change message and don't display notification
            } else if (data.containsKey("type") && data.get("type").equalsIgnoreCase("new_fentevel_content")) {
                  selectDevice(data);
                  showNotification = false; // do not display notification
            } else if (data.containsKey("type") && data.get("type").equalsIgnoreCase("show_popup")) {
                // Popups return before the notification code, so they post no notification and
                // readPayload never runs for them.
                startActivity(PopupActivity.createIntent(this, data).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            } else {
                readPayload(data);
            }
        } else if (message.getNotification() != null) {
            // Check if message contains a notification payload.
            body = message.getNotification().getBody();
            title = message.getNotification().getTitle();
        }

        if (showNotification) {


            // A missing body or title falls back to a generic string, so the notification never
            // shows blank text.
            if (TextUtils.isEmpty(body)) {
                body = getString(R.string.something_happened);
            }

            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.app_name);
            }

            // Tap target priority is iOS review, then Android review, then a device screen when
            // both ids arrived, else the main screen.
            Intent intent = MainActivity.createIntent(this);
            if (!TextUtils.isEmpty(iosBundle)) {
                intent = MainActivity.createIosIntent(this, childId, deviceId, iosBundle);
            } else if (!TextUtils.isEmpty(androidPackage)) {
                intent = MainActivity.createAppIntent(this, childId, deviceId, androidPackage);
            } else if (childId != -1 && deviceId != -1) {
                intent = MainActivity.createIntent(this, childId, deviceId);
            }

            // The target is wrapped in LoggedOutActivity's intent. FLAG_IMMUTABLE is required for
            // PendingIntents when targeting Android 12+, FLAG_ONE_SHOT lets the tap fire it only
            // once, and FLAG_UPDATE_CURRENT gives it this message's target, not an earlier one's.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, LoggedOutActivity.createIntent(this, intent), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Notification notification = buildNotification(pendingIntent);

            // Get the Notification manager service
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Fixed id, so a new notification replaces the previous one
            int id = 123;

            // Show a notification
            if (notificationManager != null) {
                notificationManager.notify(id, notification);
            }
        }
    }

    /**
     * Fire superpowers status event.
     *
     * @param data Data received in push message.
     */
    private void postStatusEvent(Map<String, String> data) {
        final String newStatus = data.get("new_status_text");

        // A missing child_id leaves childId at -1.
        if (data.containsKey("child_id")) {
            childId = Long.valueOf(data.get("child_id"));
        }
        if (data.containsKey("device_id")) {
            deviceId = Long.valueOf(data.get("device_id"));
        }

        EventBus.getDefault().post(new SuperpowersFragment.StatusChangeEvent(newStatus, childId));
    }

    /**
     * Select device that came in push notification as active device.
     *
     * @param data Data received in push message.
     */
    private void selectDevice(Map<String, String> data) {
        if (data.containsKey("device_id")) {
            // This local shadows the field, so the field deviceId is left unchanged. Zero or
            // negative ids are ignored.
            long deviceId = Long.valueOf(data.get("device_id"));
            if (deviceId > 0) {
                ParentDataRepository.getInstance().loadFenteVelDeviceInfo(deviceId);
            }
        }
    }
}
