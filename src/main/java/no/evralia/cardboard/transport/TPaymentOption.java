package no.evralia.cardboard.transport;

import java.io.Serializable;

/**
 * A registered payment option; dates are ISO 8601 text, category a PaymentOptionCategory name.
 */
public class TPaymentOption implements Serializable {
    public String referenceId;
    public String createdAt;
    public String sourceName;
    public String caption;
    public String expiryDate;
    public Boolean deletable;
    public Boolean editable;
    public String category;
    public String[] parkingProviders;
}
