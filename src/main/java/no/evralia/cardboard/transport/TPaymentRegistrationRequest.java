package no.evralia.cardboard.transport;

import java.io.Serializable;

/**
 * Starts a card registration; the card page sends the browser to returnUrl when it is done.
 */
public class TPaymentRegistrationRequest implements Serializable {
    public String methodId;
    public String returnUrl;
}
