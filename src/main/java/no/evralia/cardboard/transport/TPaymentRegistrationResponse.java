/*
 * Response carrying a single redirectUrl string on top of the base fields.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TPaymentRegistrationResponse extends TBaseResponse implements Serializable {
    public String redirectUrl;
}
