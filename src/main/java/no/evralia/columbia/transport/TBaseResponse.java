package no.evralia.columbia.transport;

import java.io.Serializable;

/**
 * Base of the server's responses. A refused call carries a TErrorCode value in errorCode.
 */
public class TBaseResponse implements Serializable {
    public String errorCode;
    public String message;
}
