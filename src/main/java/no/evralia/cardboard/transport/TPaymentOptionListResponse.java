/*
 * Response wrapping several payment options as an array of TPaymentOption entries.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TPaymentOptionListResponse extends TBaseResponse implements Serializable {
    public TPaymentOption[] paymentOptions;
}
