/*
 * Stores the two paths of a ZonesService in the inherited sharedPrefs. save writes both keys
 * together, and get rebuilds the service from them. Only the main service path is checked, so the
 * near-assist path may be null in a returned service.
 */
package no.evralia.cardboard.login.services.client.store;

import android.content.Context;
import android.support.annotation.NonNull;

import no.evralia.cardboard.login.services.client.ClientService;
import no.evralia.cardboard.login.services.client.ZonesService;

/**
 * The presence of the service path decides whether a service exists.
 */
public class ZonesServiceStore extends ClientServiceStore {

    private static final String KEY_ZONES_PATH = "KEY_ZONES_PATH";
    /**
     * The near-assist path is optional and never decides on its own whether a service exists.
     */
    private static final String KEY_ZONES_PATH_NEAR_ASSIST = "KEY_ZONES_PATH_NEAR_ASSIST";

    public ZonesServiceStore(@NonNull Context context) {
        super(context);
    }

    @Override
    public void save(ClientService clientService) {
        ZonesService zonesService = (ZonesService) clientService;
        // A null service writes null to both keys, which removes them; another ClientService type
        // throws ClassCastException at the cast.
        sharedPrefs.edit()
                .putString(KEY_ZONES_PATH, zonesService != null ? zonesService.servicePath : null)
                .putString(KEY_ZONES_PATH_NEAR_ASSIST, zonesService != null ? zonesService.servicePathNearAssist : null)
                .apply();
    }

    @Override
    public ClientService get() {
        ZonesService zonesService = null;
        String servicePath = sharedPrefs.getString(KEY_ZONES_PATH, null);
        if (servicePath != null) {
            zonesService = new ZonesService();
            zonesService.servicePath = servicePath;
            // Read only after the main path exists; it stays null when never saved.
            zonesService.servicePathNearAssist = sharedPrefs.getString(KEY_ZONES_PATH_NEAR_ASSIST, null);
        }
        return zonesService;
    }
}
