package no.evralia.cardboard.transport;

import java.io.Serializable;

/**
 * Ends a card registration with what the return URL carried.
 */
public class TPaymentFinalizeRequest implements Serializable {
    public String methodId;
    public String transactionId;
    public String responseCode;
}
