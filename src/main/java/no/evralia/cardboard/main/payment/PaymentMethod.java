package no.evralia.cardboard.main.payment;

import java.io.Serializable;

/**
 * A way to register a payment option, offered by the pay service for some parking providers.
 */
public class PaymentMethod implements Serializable {
    public String methodId;
    public String name;
    public String sourceName;
    public String agreementUrl;
    public String[] parkingProviders = new String[0];
}
