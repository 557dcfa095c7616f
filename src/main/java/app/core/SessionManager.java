package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tortenix.common.data.model.Settings;
import com.tortenix.common.data.model.User;
import com.tortenix.parent.TorteNixApplication;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import app.logging.AppLogger;

/**
 * Singleton holding the logged-in user, stored as JSON in the "session" preferences so a restart
 * keeps the login. Settings live in memory only and start as defaults.
 */
public class SessionManager {

    /**
     * Posted whenever the current user is replaced through
     * {@link #setCurrentUser(User)}.
     * Registered objects need to update their state to reflect the new login.
     */
    public static class SessionChangedEvent {
    }

    private EventBus bus = EventBus.getDefault();
    private static SessionManager instance;

    private SharedPreferences preferences;
    private ObjectMapper mapper;

    private User currentUser;
    private Settings settings;

    private SessionManager() {
        settings = new Settings();
        preferences = TorteNixApplication.instance.getSharedPreferences("session", Context.MODE_PRIVATE);
        mapper = new ObjectMapper();

        // A stored user that cannot be read gives null, so the app starts logged out instead of
        // failing.
        currentUser = readPreference(PREF_CURRENT_USER, User.class);
    }

    /**
     * Reads a preference value and deserializes it into the given
     * type
     *
     * @param key  key
     * @param type type of object
     * @return deserialized object or null if failed
     */
    private <T> T readPreference(String key, Class<T> type) {
        String preference = preferences.getString(key, null);

        if (preference != null) {
            try {
                return mapper.readValue(preference, type);
            } catch (IOException e) {
                AppLogger.logError(e, "Could not deserialize %s", key);
                return null;
            }
        }

        return null;
    }

    /**
     * Returns a singleton session manager instance
     *
     * @return session manager instance
     */
    public synchronized static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }

        return instance;
    }

    /**
     * Returns the currently logged in user or null if none is logged in
     *
     * @return logged in user or null
     */
    public User getCurrentUser() {
        return currentUser;
    }


    public Settings getSettings() {
        return settings;
    }

    /**
     * Returns whether there is a logged in user
     */
    public boolean isLoggedIn() {
        return currentUser != null;
    }

    private static final String PREF_CURRENT_USER = "current_user";


    /**
     * Sets the currently logged in user.
     * Stores the new user in preferences to reuse later in case the app is closed
     * and replaces the current user instance with the provided one, then posts a
     * {@link SessionChangedEvent}.
     * If the provided user is not null and equals the current user nothing happens.
     *
     * @param user user instance to be used as current user
     */
    public void setCurrentUser(User user) {
        // An equal non-null user causes no write and no event. Null always passes, so a logout
        // posts an event even when nobody was logged in.
        if (user != null && user.equals(currentUser)) {
            return;
        }

        currentUser = user;

        try {
            // A null user is written as JSON null, which readPreference turns back into null.
            // apply() saves in the background. If serializing fails, the in-memory user has still
            // changed and the event is still posted.
            preferences.edit().putString(PREF_CURRENT_USER, mapper.writeValueAsString(user)).apply();
        } catch (JsonProcessingException e) {
            AppLogger.logError(e, "Could not serialize %s", PREF_CURRENT_USER);
        }
        // ApiServiceHolder rebuilds its service on this event.
        bus.post(new SessionChangedEvent());
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }
}
