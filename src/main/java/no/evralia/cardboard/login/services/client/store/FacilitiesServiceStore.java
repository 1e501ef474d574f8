/*
 * Saves a facilities service as one preference string and rebuilds the service from that string; a
 * missing string means there is no facilities service.
 */
package no.evralia.cardboard.login.services.client.store;

import android.content.Context;
import android.support.annotation.NonNull;

import no.evralia.cardboard.login.services.client.ClientService;
import no.evralia.cardboard.login.services.client.FacilitiesService;

public class FacilitiesServiceStore extends ClientServiceStore {

    private static final String KEY_SERVICE_FACILITIES_PATH = "KEY_SERVICE_FACILITIES_PATH";

    public FacilitiesServiceStore(@NonNull Context context) {
        super(context);
    }

    @Override
    public void save(ClientService clientService) {
        FacilitiesService facilitiesService = (FacilitiesService) clientService;
        // SharedPreferences treats putString with a null value as a remove, so a null service or a
        // null servicePath deletes the key.
        sharedPrefs.edit()
                .putString(KEY_SERVICE_FACILITIES_PATH, facilitiesService != null ? facilitiesService.servicePath : null)
                .apply();
    }

    @Override
    public ClientService get() {
        FacilitiesService facilitiesService = null;
        String servicePath = sharedPrefs.getString(KEY_SERVICE_FACILITIES_PATH, null);
        // Example: after saving a service whose servicePath is null, the key is gone and get
        // returns null instead of a service with an empty path.
        if (servicePath != null) {
            facilitiesService = new FacilitiesService();
            facilitiesService.servicePath = servicePath;
        }
        return facilitiesService;
    }

}
