/*
 * Response wrapping a single TPaymentOption in its paymentOption field.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TPaymentOptionResponse extends TBaseResponse implements Serializable {
    public TPaymentOption paymentOption;
}
