/*
 * Stores and reads either one ParkingFacility or a list of them in an Android Bundle, under two
 * fixed keys, relying on Java serialization. The writers skip null or empty input, so the key
 * stays absent. The readers return null when the bundle or the key is missing, so callers must
 * handle a null result.
 */
package no.evralia.cardboard.main.parking.facility;

import android.os.Bundle;

import java.util.ArrayList;

public class ParkingFacilityBundleManager {
    private static final String EXTRA_PARKING_FACILITY = "EXTRA_PARKING_FACILITY";
    private static final String EXTRA_PARKING_FACILITIES_LIST = "EXTRA_PARKING_FACILITIES_LIST";

    public static Bundle createBundle(ParkingFacility parkingFacility) {
        Bundle bundle = new Bundle();
        if(parkingFacility != null)
        {
            bundle.putSerializable(EXTRA_PARKING_FACILITY, parkingFacility);
        }
        return bundle;
    }

    /**
     * The bundle must be non-null. An empty list is not stored, so extractParkingFacilityList
     * later returns null rather than an empty list.
     */
    public static void addParkingFacility(Bundle bundle, ArrayList<ParkingFacility> parkingFacilities) {
        if (parkingFacilities != null && !parkingFacilities.isEmpty()) {
            bundle.putSerializable(EXTRA_PARKING_FACILITIES_LIST, parkingFacilities);
        }
    }

    public static ParkingFacility extractParkingFacility(Bundle bundle) {
        ParkingFacility parkingFacility = null;
        if(bundle != null && bundle.containsKey(EXTRA_PARKING_FACILITY))
        {
            parkingFacility = (ParkingFacility) bundle.getSerializable(EXTRA_PARKING_FACILITY);
        }
        return parkingFacility;
    }

    public static ArrayList<ParkingFacility> extractParkingFacilityList(Bundle bundle) {
        ArrayList<ParkingFacility> parkingFacilities = null;
        if (bundle != null && bundle.containsKey(EXTRA_PARKING_FACILITIES_LIST)) {
            // The unchecked cast holds only if this key was written by addParkingFacility.
            parkingFacilities = (ArrayList<ParkingFacility>) bundle.getSerializable(EXTRA_PARKING_FACILITIES_LIST);
        }
        return parkingFacilities;
    }
}
