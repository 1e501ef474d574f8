package no.evralia.cardboard.main.parking.comm.exception;

import com.glt.aquarius_http.exception.ServiceErrorException;

/**
 * The server has already ended the parking.
 */
public class ParkingEndedException extends ServiceErrorException {
    public ParkingEndedException(String errorCode) {
        super(errorCode);
    }
}
