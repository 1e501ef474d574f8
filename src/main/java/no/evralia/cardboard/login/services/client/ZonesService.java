/*
 * Holds the zones path and its near-assist path, typed ZONES.
 */
package no.evralia.cardboard.login.services.client;

public class ZonesService extends ClientService {

    public String servicePath;
    public String servicePathNearAssist;

    public ZonesService() {
        super(ClientServiceType.ZONES);
    }
}
