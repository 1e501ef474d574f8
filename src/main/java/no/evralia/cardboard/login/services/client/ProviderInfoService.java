/*
 * Holds provider details as a PROVIDER client service; the list starts empty and non-null, so add
 * works directly.
 */
package no.evralia.cardboard.login.services.client;

import java.util.ArrayList;

import no.evralia.cardboard.main.history.ProviderInfo;

public class ProviderInfoService extends ClientService {

    public ArrayList<ProviderInfo> providers = new ArrayList<>();

    public ProviderInfoService() {
        super(ClientServiceType.PROVIDER);
    }
}
