/*
 * Stores whether the parking feature is on as one boolean preference and rebuilds a
 * ParkingFeatureService from it.
 */
package no.evralia.cardboard.login.services.client.store;

import android.content.Context;
import android.support.annotation.NonNull;

import no.evralia.cardboard.login.services.client.ClientService;
import no.evralia.cardboard.login.services.client.ParkingFeatureService;

public class ParkingFeatureStore extends ClientServiceStore {

    private final static String KEY_PARKING_FEATURE = "KEY_PARKING_FEATURE";

    public ParkingFeatureStore(@NonNull Context context) {
        super(context);
    }

    @Override
    public void save(ClientService clientService) {
        ParkingFeatureService parkingFeatureService = (ParkingFeatureService) clientService;
        // commit writes synchronously on the calling thread and returns a result that is ignored
        // here; the other stores shown use apply.
        sharedPrefs.edit()
                .putBoolean(KEY_PARKING_FEATURE, parkingFeatureService.hasParkingFeature)
                .commit();
    }

    @Override
    public ClientService get() {
        // Defaults to true, so before anything is saved, or after the key is cleared, the feature
        // counts as present; get therefore always returns a service.
        boolean hasParkingFeature = sharedPrefs.getBoolean(KEY_PARKING_FEATURE, true);
        ParkingFeatureService parkingFeatureService = new ParkingFeatureService();
        parkingFeatureService.hasParkingFeature = hasParkingFeature;
        return parkingFeatureService;
    }
}
