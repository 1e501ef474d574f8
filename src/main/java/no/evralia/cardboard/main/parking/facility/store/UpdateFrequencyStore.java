package no.evralia.cardboard.main.parking.facility.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the time of the last successful update under a key, in a private SharedPreferences file.
 * A key never written reads back as 0.
 */
public class UpdateFrequencyStore {
    private static final String FILE_NAME = "UpdateFrequencyStore";
    private SharedPreferences sharedPreferences;

    public UpdateFrequencyStore(Context context) {
        sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public long getLastUpdateTimestamp(String key) {
        return sharedPreferences.getLong(key, 0L);
    }

    public void setUpdateTime(String key, long timeInMillis) {
        sharedPreferences.edit().putLong(key, timeInMillis).apply();
    }
}
