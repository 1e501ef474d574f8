/*
 * Response carrying one token string on top of the base response fields.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TClientReAuthResponse extends TBaseResponse implements Serializable {
    public String token;
}
