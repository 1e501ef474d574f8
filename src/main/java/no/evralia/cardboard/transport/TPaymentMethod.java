/*
 * A payment method with its id, names and agreement URL, plus an array of parkingProviders
 * strings.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TPaymentMethod implements Serializable {
    public String methodId;
    public String name;
    public String sourceName;
    public String agreementUrl;
    public String[] parkingProviders;
}
