/*
 * Keeps the service path taken from the pspaces definition, typed REALTIME_FACILITIES.
 */
package no.evralia.cardboard.login.services.client;

public class RealtimeFacilitiesService extends ClientService {

    public String servicePath;

    public RealtimeFacilitiesService() {
        super(ClientServiceType.REALTIME_FACILITIES);
    }
}
