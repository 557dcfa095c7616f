/*
 * Stand-in for Firebase Cloud Messaging's registration-token source. The served firebase-messaging library gets
 * the token from Google's servers through Play services, which can't be had here (under Robolectric there is no
 * FirebaseApp and no Play services). This one issues the install's token itself: a random id, kept for
 * the install's life. Only the member the app calls (getToken).
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    /**
     * The token is held only in memory, so each new process issues a new one, unlike the library,
     * which keeps the token across restarts.
     */
    private String token;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return Tasks.forResult(token);
    }
}
