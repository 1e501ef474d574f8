/*
 * Keeps one flag in its own preferences file that records whether the navigation drawer was
 * opened.
 */
package no.evralia.cardboard.main;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the navigation drawer has been shown once on this install.
 */
public class DrawerStore {
    private static final String PREFS_NAME = "DrawerStore";
    private static final String KEY_WAS_OPENED = "KEY_DRAWER_WAS_OPENED";

    private final SharedPreferences preferences;

    public DrawerStore(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean wasOpened() {
        // False on a fresh install, until setWasOpened(true) is stored.
        return preferences.getBoolean(KEY_WAS_OPENED, false);
    }

    public void setWasOpened(boolean wasOpened) {
        // apply updates memory at once and writes to disk in the background.
        preferences.edit().putBoolean(KEY_WAS_OPENED, wasOpened).apply();
    }
}
