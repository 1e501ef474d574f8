/*
 * Fetches facilities with a GET on the path the FacilitiesService carries, through an executor
 * from RequestExecutorFactory, and returns the body parsed as TParkingFacilitiesResponse; errors
 * reach the caller as RequestExecutorException.
 */
package no.evralia.cardboard.main.parking.facility.comm;

import android.content.Context;

import com.glt.aquarius_http.RequestExecutor;
import com.glt.aquarius_http.exception.RequestExecutorException;
import com.glt.aquarius_http.request.Request;

import no.evralia.cardboard.comm.RequestExecutorFactory;
import no.evralia.cardboard.comm.RequestFactory;
import no.evralia.cardboard.login.services.client.FacilitiesService;
import no.evralia.cardboard.transport.TParkingFacilitiesResponse;

/**
 * Fetches the facility list from the service's own path.
 */
public class ParkingFacilitiesRequest {
    private final RequestExecutor requestExecutor;
    private final FacilitiesService service;

    public ParkingFacilitiesRequest(Context context, FacilitiesService service) {
        this.requestExecutor = RequestExecutorFactory.create(context);
        this.service = service;
    }

    public TParkingFacilitiesResponse fetchFacilities() throws RequestExecutorException {
        // servicePath is read at each fetch, not at construction, so a change to the service's
        // path applies to the next call.
        Request request = RequestFactory.createGetRequest(service.servicePath);
        return (TParkingFacilitiesResponse) requestExecutor.execute(request, TParkingFacilitiesResponse.class);
    }
}
