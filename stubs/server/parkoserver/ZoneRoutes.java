// Parking server stand-in: the zone paths. The zones (ZonesService.servicePath in data/services.json) and
// their regions and hourly rates come from data/zones.json; the near-assist path finds the zone whose
// region holds a position; parking/fee prices a duration with the zone's rate.
package parkoserver;

import no.evralia.cardboard.transport.TErrorCode;
import no.evralia.cardboard.transport.TParkingFeeRequest;
import no.evralia.cardboard.transport.TParkingFeeResponse;
import no.evralia.cardboard.transport.TParkingZone;
import no.evralia.cardboard.transport.TParkingZoneResponse;

public final class ZoneRoutes {

    /** A zone of data/zones.json: the client's fields plus its rate in kroner per started hour. */
    static final class Zone extends TParkingZone {
        double ratePerHour;
    }

    public static void register(ParkoServer server) {
        server.get(AuthRoutes.services(server).zones.servicePath, call -> {
            call.account();
            return zones(server);
        });

        server.get(AuthRoutes.services(server).zones.servicePathNearAssist, call -> {
            call.account();
            double latitude;
            double longitude;
            try {
                latitude = Double.parseDouble(call.query("lat"));
                longitude = Double.parseDouble(call.query("lon"));
            } catch (NullPointerException | NumberFormatException e) {
                throw new ServiceError(TErrorCode.INVALID_POSITION_FORMAT);
            }
            TParkingZoneResponse response = new TParkingZoneResponse();
            for (Zone zone : zones(server)) {
                if (zone.regions != null) {
                    for (double[][] region : zone.regions) {
                        if (contains(region, latitude, longitude)) {
                            response.parkingZone = zone;
                        }
                    }
                }
            }
            return response;
        });

        server.post("parking/fee", call -> {
            call.account();
            TParkingFeeRequest request = call.body(TParkingFeeRequest.class);
            TParkingFeeResponse response = new TParkingFeeResponse();
            response.price = price(server, request.zoneId, request.durationInMinutes);
            return response;
        });
    }

    static Zone[] zones(ParkoServer server) {
        return server.data("zones.json", Zone[].class);
    }

    static Zone zone(ParkoServer server, String zoneId) {
        for (Zone zone : zones(server)) {
            if (zone.zoneId.equals(zoneId)) {
                return zone;
            }
        }
        throw new ServiceError(TErrorCode.INVALID_ZONE_ERROR);
    }

    public static String displayId(ParkoServer server, String zoneId) {
        return zone(server, zoneId).displayId;
    }

    /** The rate times the started hours; free zones cost nothing. */
    public static Double price(ParkoServer server, String zoneId, long minutes) {
        Zone zone = zone(server, zoneId);
        return zone.hasFreeParking ? 0.0 : zone.ratePerHour * ((minutes + 59) / 60);
    }

    /** Ray casting over the region's [latitude, longitude] corners. */
    private static boolean contains(double[][] region, double latitude, double longitude) {
        boolean inside = false;
        for (int i = 0, j = region.length - 1; i < region.length; j = i++) {
            if ((region[i][0] > latitude) != (region[j][0] > latitude)
                    && longitude < (region[j][1] - region[i][1]) * (latitude - region[i][0]) / (region[j][0] - region[i][0]) + region[i][1]) {
                inside = !inside;
            }
        }
        return inside;
    }
}
