/*
 * Client service of type FACILITIES whose only data is servicePath, persisted by
 * FacilitiesServiceStore.
 */
package no.evralia.cardboard.login.services.client;

public class FacilitiesService extends ClientService {

    public String servicePath; //Path to facility service

    public FacilitiesService() {
        super(ClientServiceType.FACILITIES);
    }
}
