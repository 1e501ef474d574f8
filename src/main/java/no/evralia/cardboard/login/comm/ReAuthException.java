package no.evralia.cardboard.login.comm;

import com.glt.aquarius_http.exception.RequestExecutorException;

/**
 * No refresh token is stored, so the session cannot be renewed.
 */
public class ReAuthException extends RequestExecutorException {
    public ReAuthException() {
        super("No re-authentication credentials stored");
    }
}
