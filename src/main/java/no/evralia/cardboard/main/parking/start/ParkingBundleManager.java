/*
 * Puts a Parking into a Bundle as a Serializable under one key and reads it back; both methods
 * depend on that same key.
 */
package no.evralia.cardboard.main.parking.start;

import android.os.Bundle;

import no.evralia.cardboard.main.parking.Parking;

public class ParkingBundleManager {
    private static final String EXTRA_PARKING = "EXTRA_PARKING";

    public static Bundle createBundle(Parking parking) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_PARKING, parking);
        return bundle;
    }

    public static Parking extractParking(Bundle bundle) {
        // A null bundle, or a bundle without the key, gives null.
        return bundle != null ? (Parking) bundle.getSerializable(EXTRA_PARKING) : null;
    }
}
