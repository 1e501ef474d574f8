/*
 * Builds a TExtendParkingRequest from the parking id given at construction and the minutes passed
 * to extend, POSTs it as JSON to the extend path and returns the parsed response. Service errors
 * saying the parking has ended or it is too late to extend become ParkingExtendException, so
 * callers can handle them apart from other failures.
 */
package no.evralia.cardboard.main.parking.comm;

import android.content.Context;

import com.glt.aquarius_http.RequestExecutor;
import com.glt.aquarius_http.exception.RequestExecutorException;
import com.glt.aquarius_http.exception.ServiceErrorException;

import no.evralia.cardboard.comm.RequestExecutorFactory;
import no.evralia.cardboard.comm.RequestFactory;
import no.evralia.cardboard.main.parking.comm.exception.ParkingExtendException;
import no.evralia.cardboard.transport.TErrorCode;
import no.evralia.cardboard.transport.TExtendParkingRequest;
import no.evralia.cardboard.transport.TExtendParkingResponse;

/**
 * Extends one parking by a number of minutes. A parking that has ended, or is too close to its end
 * to be extended, gives ParkingExtendException.
 */
public class ExtendParkingRequest {
    private final static String PATH = "parking/extend";
    private final RequestExecutor requestExecutor;
    /**
     * Fixed per instance, so one instance only ever extends this parking; another parking needs a
     * new instance.
     */
    private final String parkingId;

    public ExtendParkingRequest(Context context, String parkingId) {
        this.requestExecutor = RequestExecutorFactory.create(context);
        this.parkingId = parkingId;
    }

    /**
     * The minutes are put into the request without checks, so null, zero or a negative value goes
     * to the server as it is.
     */
    public TExtendParkingResponse extend(Long durationMinutes) throws RequestExecutorException {
        TExtendParkingRequest tRequest = new TExtendParkingRequest();
        tRequest.parkingId = parkingId;
        tRequest.durationInMinutes = durationMinutes;
        try {
            return (TExtendParkingResponse) requestExecutor.execute(RequestFactory.createPostRequest(PATH, tRequest), TExtendParkingResponse.class);
        } catch (ServiceErrorException e) {
            if (TErrorCode.PARKING_ENDED_ERROR.equals(e.getErrorCode())
                    || TErrorCode.TOO_LATE_FOR_TIME_EXTENSION.equals(e.getErrorCode())) {
                // Both codes map to one exception type that keeps the server's code, so the caller
                // can still tell them apart.
                throw new ParkingExtendException(e.getErrorCode());
            }
            // Any other service error code is rethrown unchanged.
            throw e;
        }
    }
}
