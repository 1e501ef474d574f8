package no.evralia.cardboard.register;

import com.glt.aquarius_http.exception.ServiceErrorException;

import no.evralia.cardboard.transport.TErrorCode;

/**
 * The account already exists with the parking service.
 */
public class AlreadyRegisteredException extends ServiceErrorException {

    public AlreadyRegisteredException() {
        super(TErrorCode.PARKING_ACCOUNT_ALREADY_EXISTS);
    }
}
