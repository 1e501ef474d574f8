/*
 * Asks the server for one parking's status with a GET whose path ends in the parking id, returning
 * the body parsed as TParkingStatusResponse.
 */
package no.evralia.cardboard.main.parking.comm;

import android.content.Context;

import com.glt.aquarius_http.RequestExecutor;
import com.glt.aquarius_http.exception.RequestExecutorException;

import no.evralia.cardboard.comm.RequestExecutorFactory;
import no.evralia.cardboard.comm.RequestFactory;
import no.evralia.cardboard.transport.TParkingStatusResponse;

/**
 * Fetches the status of one parking, active or ended.
 */
public class StatusParkingRequest {
    private final static String PATH = "parking/status/";
    private final RequestExecutor requestExecutor;

    public StatusParkingRequest(Context context) {
        this.requestExecutor = RequestExecutorFactory.create(context);
    }

    public TParkingStatusResponse checkStatus(String parkingId) throws RequestExecutorException {
        // The id is appended as it is, so id "abc" gives "parking/status/abc"; a null id would
        // give "parking/status/null".
        return (TParkingStatusResponse) requestExecutor.execute(RequestFactory.createGetRequest(PATH + parkingId), TParkingStatusResponse.class);
    }
}
