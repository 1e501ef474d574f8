package no.evralia.cardboard.main.parking.zone;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ParkingZoneBundleManager {
    private static final String EXTRA_PARKING_ZONE = "EXTRA_PARKING_ZONE";
    private static final String EXTRA_PARKING_ZONE_LIST = "EXTRA_PARKING_ZONE_LIST";

    /**
     * A null zone yields an empty bundle, so extractParkingZone later returns null.
     */
    public static Bundle createBundle(ParkingZone parkingZone) {
        Bundle bundle = new Bundle();
        if (parkingZone != null) {
            bundle.putSerializable(EXTRA_PARKING_ZONE, parkingZone);
        }
        return bundle;
    }

    public static void addParkingZoneList(Bundle bundle, ArrayList<ParkingZone> parkingZones) {
        bundle.putSerializable(EXTRA_PARKING_ZONE_LIST, parkingZones);
    }

    public static ParkingZone extractParkingZone(Bundle bundle) {
        return bundle != null ? (ParkingZone) bundle.getSerializable(EXTRA_PARKING_ZONE) : null;
    }

    /**
     * Never null: a missing list gives an empty one.
     */
    @SuppressWarnings("unchecked")
    public static List<ParkingZone> extractParkingZoneList(Bundle bundle) {
        List<ParkingZone> zones = bundle != null ? (List<ParkingZone>) bundle.getSerializable(EXTRA_PARKING_ZONE_LIST) : null;
        return zones != null ? zones : new ArrayList<ParkingZone>();
    }
}
