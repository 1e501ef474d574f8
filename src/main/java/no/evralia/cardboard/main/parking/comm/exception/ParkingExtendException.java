package no.evralia.cardboard.main.parking.comm.exception;

import com.glt.aquarius_http.exception.ServiceErrorException;

/**
 * The server refused an extension because the parking has ended or is about to.
 */
public class ParkingExtendException extends ServiceErrorException {
    public ParkingExtendException(String errorCode) {
        super(errorCode);
    }
}
