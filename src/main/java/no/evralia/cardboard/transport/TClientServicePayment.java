/*
 * Payment service entry: its path, agreement URL and available payment methods.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TClientServicePayment implements Serializable {
    public String servicePath;
    public String agreementUrl;
    public TPaymentMethod[] paymentMethods;
}
