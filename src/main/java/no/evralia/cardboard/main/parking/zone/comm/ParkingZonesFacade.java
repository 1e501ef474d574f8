/*
 * Fetches the zone list from the path a ZonesService holds and turns each transport zone into a
 * ParkingZone. fetchParkingZones runs a blocking GET through a request executor built from the
 * context, then maps every element with toParkingZone, which is also public and static so single
 * transport zones can be mapped elsewhere.
 */
package no.evralia.cardboard.main.parking.zone.comm;

import android.content.Context;

import com.glt.aquarius_http.RequestExecutor;
import com.glt.aquarius_http.exception.RequestExecutorException;

import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.comm.RequestExecutorFactory;
import no.evralia.cardboard.comm.RequestFactory;
import no.evralia.cardboard.login.services.client.ZonesService;
import no.evralia.cardboard.main.parking.zone.ParkingZone;
import no.evralia.cardboard.transport.TParkingZone;

/**
 * Fetches the zones of a zones service and maps them to ParkingZone.
 */
public class ParkingZonesFacade {
    private final RequestExecutor requestExecutor;
    private final ZonesService zonesService;

    public ParkingZonesFacade(Context context, ZonesService zonesService) {
        this.requestExecutor = RequestExecutorFactory.create(context);
        this.zonesService = zonesService;
    }

    /**
     * Blocks until the request returns, and a failed request surfaces as RequestExecutorException.
     * A null body gives an empty list rather than null, and the list keeps the order of the array.
     */
    public List<ParkingZone> fetchParkingZones() throws RequestExecutorException {
        TParkingZone[] tZones = (TParkingZone[]) requestExecutor.execute(
                RequestFactory.createGetRequest(zonesService.servicePath), TParkingZone[].class);
        List<ParkingZone> zones = new ArrayList<>();
        if (tZones != null) {
            for (TParkingZone tZone : tZones) {
                zones.add(toParkingZone(tZone));
            }
        }
        return zones;
    }

    public static ParkingZone toParkingZone(TParkingZone tZone) {
        ParkingZone zone = new ParkingZone();
        zone.zoneId = tZone.zoneId;
        // A zone without a display id shows its zone id instead; for example, zoneId "123" with a
        // null displayId gives displayId "123".
        zone.displayId = tZone.displayId != null ? tZone.displayId : tZone.zoneId;
        zone.name = tZone.name;
        zone.providerId = tZone.providerId;
        zone.realtimeStatus = tZone.realtimeStatus;
        zone.priceInformation = tZone.priceInformation;
        zone.otherInformation = tZone.otherInformation;
        zone.hasFreeParking = tZone.hasFreeParking;
        // The reference is assigned, so the zone and the transport object share the same region
        // arrays.
        zone.regions = tZone.regions;
        return zone;
    }
}
