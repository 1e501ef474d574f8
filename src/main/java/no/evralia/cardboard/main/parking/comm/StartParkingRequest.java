/*
 * Builds and sends the start-parking POST to "/parking/start" and returns the server's
 * TStartParkingResponse. The zone and registration number are fixed per instance, while the
 * duration and payment option are given per call. Either may be null, in which case its field is
 * left out of the body.
 */
package no.evralia.cardboard.main.parking.comm;

import android.content.Context;

import com.glt.aquarius_http.RequestExecutor;
import com.glt.aquarius_http.exception.RequestExecutorException;
import com.glt.aquarius_http.request.Request;

import no.evralia.cardboard.comm.RequestExecutorFactory;
import no.evralia.cardboard.comm.RequestFactory;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.transport.TStartParkingRequest;
import no.evralia.cardboard.transport.TStartParkingResponse;

public class StartParkingRequest {
    private final static String PATH = "/parking/start";
    private final RequestExecutor requestExecutor;
    private final String zoneId;
    private final String regNumber;

    public StartParkingRequest(Context context, String zoneId, String regNumber) {
        this.requestExecutor = RequestExecutorFactory.create(context);
        this.zoneId = zoneId;
        this.regNumber = regNumber;
    }

    public TStartParkingResponse startParking(Long durationMinutes, PaymentOption paymentOption) throws RequestExecutorException {
        Request request = createStartParkingRequest(durationMinutes, paymentOption);
        return (TStartParkingResponse) requestExecutor.execute(request, TStartParkingResponse.class);
    }

    private Request createStartParkingRequest(Long durationMinutes, PaymentOption paymentOption) {
        TStartParkingRequest tRequest = createTransportRequest(durationMinutes, paymentOption);
        return RequestFactory.createPostRequest(PATH, tRequest);
    }

    /**
     * Example: a durationMinutes of 30 sets durationInMinutes to 30, and null leaves it unset. A
     * value of 0 or -5 throws IllegalArgumentException before any request is built or sent. A
     * payment option adds only its reference id.
     */
    private TStartParkingRequest createTransportRequest(Long durationMinutes, PaymentOption paymentOption) {
        TStartParkingRequest tRequest = new TStartParkingRequest();
        tRequest.zoneId = zoneId;
        tRequest.regNo = regNumber;
        if(durationMinutes != null) {
            if(durationMinutes > 0) {
                tRequest.durationInMinutes = durationMinutes;
            } else {
                throw new IllegalArgumentException("Invalid parking duration!");
            }
        }
        if(paymentOption != null) {
            tRequest.paymentOptionId = paymentOption.getReferenceId();
        }
        return tRequest;
    }
}
