/*
 * Builds and sends a parking fee query for one zone. fetchFeeEstimate puts the zone id and an
 * optional duration into a TParkingFeeRequest and passes it to RequestFactory.createPostRequest
 * for the "parking/fee" path. The request runs through a RequestExecutor made once per instance,
 * and the result is cast to TParkingFeeResponse.
 */
package no.evralia.cardboard.main.parking.start.price;

import android.content.Context;

import com.glt.aquarius_http.RequestExecutor;
import com.glt.aquarius_http.exception.RequestExecutorException;
import com.glt.aquarius_http.request.Request;

import no.evralia.cardboard.comm.RequestExecutorFactory;
import no.evralia.cardboard.comm.RequestFactory;
import no.evralia.cardboard.transport.TParkingFeeRequest;
import no.evralia.cardboard.transport.TParkingFeeResponse;

public class ParkingFeeRequest {
    private static final String PATH = "parking/fee";
    private final RequestExecutor requestExecutor;
    private final String zoneId;

    public ParkingFeeRequest(Context context, String zoneId) {
        requestExecutor = RequestExecutorFactory.create(context);
        this.zoneId = zoneId;
    }

    /**
     * Blocks until the executor returns. Execution failures surface as RequestExecutorException,
     * while a zero or negative duration throws IllegalArgumentException before anything is sent.
     */
    public TParkingFeeResponse fetchFeeEstimate(Integer durationMinutes)
            throws RequestExecutorException {
        Request request = createParkingFeeRequest(durationMinutes);
        return (TParkingFeeResponse) this.requestExecutor.execute(request, TParkingFeeResponse.class);
    }

    private Request createParkingFeeRequest(Integer durationMinutes) {
        TParkingFeeRequest tRequest = createTransportRequest(durationMinutes);
        return RequestFactory.createPostRequest(PATH, tRequest);
    }

    private TParkingFeeRequest createTransportRequest(Integer durationMinutes) {
        TParkingFeeRequest tRequest = new TParkingFeeRequest();
        tRequest.zoneId = this.zoneId;
        // A null duration leaves durationInMinutes unset, so only the zone id is sent.
        if (durationMinutes != null) {
            if (durationMinutes <= 0) {
                throw new IllegalArgumentException("Invalid parking duration!");
            }
            tRequest.durationInMinutes = durationMinutes;
        }
        return tRequest;
    }
}
