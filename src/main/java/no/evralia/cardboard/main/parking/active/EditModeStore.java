/*
 * Keeps one boolean per parking id in its own preferences file; writes and removals go through
 * apply, so they return before the file is written.
 */
package no.evralia.cardboard.main.parking.active;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per parking id, whether the card's extend picker is open.
 */
public class EditModeStore {
    private static final String FILE_NAME = "EditModeStore";
    private final SharedPreferences sharedPrefs;

    public EditModeStore(Context context) {
        sharedPrefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void setEditModeEnabled(String parkingId, boolean enabled) {
        sharedPrefs.edit().putBoolean(parkingId, enabled).apply();
    }

    public boolean isEditModeEnabled(String parkingId) {
        // A parking id that was never stored, or has been removed, reads back as false, so the
        // picker starts closed.
        return sharedPrefs.getBoolean(parkingId, false);
    }

    public void remove(String parkingId) {
        sharedPrefs.edit().remove(parkingId).apply();
    }
}
