/*
 * Stores the one path of a RealtimeFacilitiesService in the inherited sharedPrefs. get returns
 * null unless that path was saved, and saving null removes it.
 */
package no.evralia.cardboard.login.services.client.store;

import android.content.Context;
import android.support.annotation.NonNull;

import no.evralia.cardboard.login.services.client.ClientService;
import no.evralia.cardboard.login.services.client.RealtimeFacilitiesService;

public class RealtimeFacilitiesServiceStore extends ClientServiceStore {

    private static final String KEY_REALTIME_FACILITIES_PATH = "KEY_REALTIME_FACILITIES_PATH";

    public RealtimeFacilitiesServiceStore(@NonNull Context context) {
        super(context);
    }

    @Override
    public void save(ClientService clientService) {
        // A null argument passes the cast and clears the path; another ClientService type throws
        // ClassCastException.
        RealtimeFacilitiesService service = (RealtimeFacilitiesService) clientService;
        sharedPrefs.edit()
                .putString(KEY_REALTIME_FACILITIES_PATH, service != null ? service.servicePath : null)
                .apply();
    }

    @Override
    public ClientService get() {
        RealtimeFacilitiesService service = null;
        String servicePath = sharedPrefs.getString(KEY_REALTIME_FACILITIES_PATH, null);
        // A missing key is the only case that yields null; an empty path still builds a service.
        if (servicePath != null) {
            service = new RealtimeFacilitiesService();
            service.servicePath = servicePath;
        }
        return service;
    }
}
