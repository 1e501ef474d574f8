/*
 * Fetches the zone for a position. fetchZone appends the latitude and longitude as lat and lon
 * query parameters to the service path, runs a blocking GET and returns the parsed response, or
 * throws RequestExecutorException when the request fails.
 */
package no.evralia.cardboard.main.parking.zone.suggest;

import android.content.Context;
import android.location.Location;

import com.glt.aquarius_http.RequestExecutor;
import com.glt.aquarius_http.exception.RequestExecutorException;

import java.util.Locale;

import no.evralia.cardboard.comm.RequestExecutorFactory;
import no.evralia.cardboard.comm.RequestFactory;
import no.evralia.cardboard.transport.TParkingZoneResponse;

/**
 * Asks the near-assist path for the zone at a position.
 */
public class ParkingZoneRequest {
    private final RequestExecutor requestExecutor;
    private final String servicePath;

    public ParkingZoneRequest(Context context, String servicePath) {
        this.requestExecutor = RequestExecutorFactory.create(context);
        this.servicePath = servicePath;
    }

    public TParkingZoneResponse fetchZone(Location location) throws RequestExecutorException {
        // Locale.US forces a dot as the decimal separator whatever the device language. %f writes
        // six decimals, so 59.9139 becomes lat=59.913900.
        String path = String.format(Locale.US, "%s?lat=%f&lon=%f", servicePath, location.getLatitude(), location.getLongitude());
        return (TParkingZoneResponse) requestExecutor.execute(RequestFactory.createGetRequest(path), TParkingZoneResponse.class);
    }
}
