// Parking server stand-in: the facilities path (FacilitiesService.servicePath in data/services.json),
// listing the facilities of data/facilities.json with their positions and availability.
package parkoserver;

import no.evralia.cardboard.transport.TParkingFacilitiesResponse;
import no.evralia.cardboard.transport.TParkingFacility;

public final class FacilityRoutes {
    public static void register(ParkoServer server) {
        server.get(AuthRoutes.services(server).facilities.servicePath, call -> {
            TParkingFacilitiesResponse response = new TParkingFacilitiesResponse();
            response.facilities = server.data("facilities.json", TParkingFacility[].class);
            return response;
        });
    }
}
