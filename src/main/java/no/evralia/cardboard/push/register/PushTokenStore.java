/*
 * Keeps one token string in a private preferences file. get gives null when nothing is saved or
 * after clear.
 */
package no.evralia.cardboard.push.register;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push token last registered with the server.
 */
public class PushTokenStore {
    private static final String PREFS_NAME = "PushTokenStore";
    private static final String KEY_TOKEN = "KEY_PUSH_TOKEN";

    private final SharedPreferences preferences;

    public PushTokenStore(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String get() {
        return preferences.getString(KEY_TOKEN, null);
    }

    public void save(String token) {
        // apply updates the in-memory value at once and writes to disk in the background, so get
        // sees the new token immediately.
        preferences.edit().putString(KEY_TOKEN, token).apply();
    }

    public void clear() {
        preferences.edit().remove(KEY_TOKEN).apply();
    }
}
