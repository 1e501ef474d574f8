/*
 * Carries the server's parking-feature flag as a FEATURE client service.
 */
package no.evralia.cardboard.login.services.client;

public class ParkingFeatureService extends ClientService {

    public boolean hasParkingFeature;

    public ParkingFeatureService() {
        super(ClientServiceType.FEATURE);
    }
}
