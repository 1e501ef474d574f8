package no.evralia.cardboard.main.vehicle.select;

import android.os.Bundle;

import no.evralia.cardboard.main.vehicle.Vehicle;

/**
 * Puts vehicles into and reads them from intent extras: the saved or picked vehicle, and the one
 * an overwrite removed.
 */
public class VehicleBundleManager {
    private static final String KEY_VEHICLE = "KEY_VEHICLE";
    private static final String KEY_REMOVED_VEHICLE = "KEY_REMOVED_VEHICLE";

    public static Bundle createBundle(Vehicle vehicle) {
        return createBundle(null, vehicle);
    }

    public static Bundle createBundle(Vehicle removed, Vehicle vehicle) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_VEHICLE, vehicle);
        bundle.putSerializable(KEY_REMOVED_VEHICLE, removed);
        return bundle;
    }

    public static Vehicle extractVehicle(Bundle bundle) {
        return bundle != null ? (Vehicle) bundle.getSerializable(KEY_VEHICLE) : null;
    }

    public static boolean hasRemovedVehicle(Bundle bundle) {
        return extractRemovedVehicle(bundle) != null;
    }

    public static Vehicle extractRemovedVehicle(Bundle bundle) {
        return bundle != null ? (Vehicle) bundle.getSerializable(KEY_REMOVED_VEHICLE) : null;
    }
}
