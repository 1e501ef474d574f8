/*
 * Keeps at most one zone, as Gson JSON under a single key in a private preferences file. Both
 * setters end in the ParkingZone overload, which removes the key for null and writes the zone
 * otherwise, and the getter decodes whatever is stored.
 */
package no.evralia.cardboard.main.parking.zone.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import no.evralia.cardboard.main.parking.zone.ParkingZone;

/**
 * Remembers the zone of the last start form, as JSON in shared preferences.
 */
public class RecentParkingZoneStore {
    private static final String FILE_NAME = "RecentParkingZoneStore";
    private static final String KEY_RECENT_ZONE = "KEY_RECENT_ZONE";
    private final SharedPreferences sharedPrefs;

    public RecentParkingZoneStore(Context context) {
        sharedPrefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public ParkingZone getRecentParkingZone() {
        String json = sharedPrefs.getString(KEY_RECENT_ZONE, null);
        // A missing key gives null.
        return json != null ? new Gson().fromJson(json, ParkingZone.class) : null;
    }

    public void setRecentParkingZone(ParkingZone zone) {
        if (zone == null) {
            sharedPrefs.edit().remove(KEY_RECENT_ZONE).apply();
        } else {
            // apply writes to disk in the background and returns at once; reads through these
            // preferences in the same process see the new value straight away.
            sharedPrefs.edit().putString(KEY_RECENT_ZONE, new Gson().toJson(zone)).apply();
        }
    }

    /**
     * A typed zone id; an empty one forgets the recent zone.
     */
    public void setRecentParkingZone(String zoneId) {
        ParkingZone zone = null;
        if (!TextUtils.isEmpty(zoneId)) {
            // Only the id and display id are set, so a later read returns a zone with no name,
            // regions or other fields.
            zone = new ParkingZone();
            zone.zoneId = zoneId;
            zone.displayId = zoneId;
        }
        setRecentParkingZone(zone);
    }
}
