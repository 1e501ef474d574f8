/*
 * Sends a GET to the active-parkings path through an executor from RequestExecutorFactory and
 * returns the body parsed as TActiveParkingResponse; failures reach the caller as
 * RequestExecutorException.
 */
package no.evralia.cardboard.main.parking.comm;

import android.content.Context;

import com.glt.aquarius_http.RequestExecutor;
import com.glt.aquarius_http.exception.RequestExecutorException;

import no.evralia.cardboard.comm.RequestExecutorFactory;
import no.evralia.cardboard.comm.RequestFactory;
import no.evralia.cardboard.transport.TActiveParkingResponse;

/**
 * Fetches the account's active parkings.
 */
public class ActiveParkingRequest {
    private final static String PATH = "parking/active";
    private final RequestExecutor requestExecutor;

    public ActiveParkingRequest(Context context) {
        this.requestExecutor = RequestExecutorFactory.create(context);
    }

    public TActiveParkingResponse execute() throws RequestExecutorException {
        // The cast matches the response class passed to execute, so the two must be changed
        // together.
        return (TActiveParkingResponse) requestExecutor.execute(RequestFactory.createGetRequest(PATH), TActiveParkingResponse.class);
    }
}
