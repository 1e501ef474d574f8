/*
 * Fetches the parking facility list through a request built on the given service and converts each
 * transport record into a ParkingFacility. The converted list and the location passed with it are
 * kept in static fields, so every instance shares one cache. A later fetchFacilities call returns
 * the stored list without a request unless ignoreCache is true.
 */
package no.evralia.cardboard.main.parking.facility.comm;

import android.content.Context;
import android.location.Location;

import com.glt.aquarius_http.exception.RequestExecutorException;

import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.login.services.client.FacilitiesService;
import no.evralia.cardboard.main.parking.facility.ParkingFacility;
import no.evralia.cardboard.transport.TParkingFacilitiesResponse;
import no.evralia.cardboard.transport.TParkingFacility;

public class ParkingFacilityFacade {
    private Context context;
    private FacilitiesService service;
    /**
     * Static and shared by all instances; it stays null until the first fetch that completes
     * without throwing.
     */
    private static List<ParkingFacility> cachedResponse;
    private static Location cachedLocation;

    public ParkingFacilityFacade(Context context, FacilitiesService service) {
        this.context = context;
        this.service = service;
    }

    public List<ParkingFacility> getCachedResponse() {
        return cachedResponse;
    }

    public Location getCachedLocation() {
        return cachedLocation;
    }

    /**
     * The location is only stored beside the list and plays no part in deciding whether to fetch.
     * If the request throws, both cached fields keep their previous values.
     */
    public List<ParkingFacility> fetchFacilities(Location location, boolean ignoreCache) throws RequestExecutorException {
        if (cachedResponse == null || ignoreCache) {
            TParkingFacilitiesResponse tFacilitiesResponse = new ParkingFacilitiesRequest(context, service).fetchFacilities();
            cachedResponse = toParkingFacilities(tFacilitiesResponse);
            cachedLocation = location;
        }

        return cachedResponse;
    }

    /**
     * A null response or a null facility list gives an empty list rather than null, so after any
     * completed fetch the cache is non-null and later calls skip the request.
     */
    public static List<ParkingFacility> toParkingFacilities(TParkingFacilitiesResponse tFacilitiesResponse) {
        List<ParkingFacility> facilities = new ArrayList<>();
        if (tFacilitiesResponse != null && tFacilitiesResponse.facilities != null) {
            for (TParkingFacility tFacility : tFacilitiesResponse.facilities) {
                facilities.add(toParkingFacility(tFacility));
            }
        }

        return facilities;
    }

    public static ParkingFacility toParkingFacility(TParkingFacility tParkingFacility) {
        ParkingFacility facility = new ParkingFacility();

        facility.address = tParkingFacility.address;
        facility.capacity = tParkingFacility.capacity;
        facility.availability = tParkingFacility.availability;
        facility.description = tParkingFacility.description;

        // Missing coordinates become 0. The details screen requires both values above 0, so such a
        // facility counts as having no usable position there.
        facility.lat = tParkingFacility.lat != null ? tParkingFacility.lat : 0;
        facility.lon = tParkingFacility.lon != null ? tParkingFacility.lon : 0;

        facility.name = tParkingFacility.name;
        facility.priceInformation = tParkingFacility.priceInformation;

        return facility;
    }
}
