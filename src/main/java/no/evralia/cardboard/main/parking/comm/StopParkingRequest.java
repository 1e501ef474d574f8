/*
 * Wraps the parking id in a TStopParkingRequest, POSTs it as JSON to the stop path and returns the
 * parsed TStopParkingResponse. The service error code for an already-ended parking becomes
 * ParkingEndedException, so callers can treat that case apart from other failures.
 */
package no.evralia.cardboard.main.parking.comm;

import android.content.Context;

import com.glt.aquarius_http.RequestExecutor;
import com.glt.aquarius_http.exception.RequestExecutorException;
import com.glt.aquarius_http.exception.ServiceErrorException;

import no.evralia.cardboard.comm.RequestExecutorFactory;
import no.evralia.cardboard.comm.RequestFactory;
import no.evralia.cardboard.main.parking.comm.exception.ParkingEndedException;
import no.evralia.cardboard.transport.TErrorCode;
import no.evralia.cardboard.transport.TStopParkingRequest;
import no.evralia.cardboard.transport.TStopParkingResponse;

/**
 * Stops a parking. A parking the server has already ended gives ParkingEndedException.
 */
public class StopParkingRequest {
    private final static String PATH = "parking/stop";
    private final RequestExecutor requestExecutor;

    public StopParkingRequest(Context context) {
        this.requestExecutor = RequestExecutorFactory.create(context);
    }

    public TStopParkingResponse stopParking(String parkingId) throws RequestExecutorException {
        TStopParkingRequest tRequest = new TStopParkingRequest();
        tRequest.parkingId = parkingId;
        try {
            // Only ServiceErrorException is caught here; other RequestExecutorException types pass
            // straight to the caller.
            return (TStopParkingResponse) requestExecutor.execute(RequestFactory.createPostRequest(PATH, tRequest), TStopParkingResponse.class);
        } catch (ServiceErrorException e) {
            if (TErrorCode.PARKING_ENDED_ERROR.equals(e.getErrorCode())) {
                // ParkingEndedException is itself a ServiceErrorException, so handlers that catch
                // that broader type still see it.
                throw new ParkingEndedException(e.getErrorCode());
            }
            // Any other service error code is rethrown unchanged.
            throw e;
        }
    }
}
