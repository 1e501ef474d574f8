package no.evralia.cardboard.main.payment;

import java.io.Serializable;
import java.util.Date;

/**
 * One registered means of payment (a card or other). The reference id is the server's id, sent
 * as paymentOptionId when a parking starts or a permit is bought.
 */
public class PaymentOption implements Serializable {
    private final String referenceId;

    public Date createdAt;
    public String sourceName;
    public String caption;
    public Date expiryDate;
    public boolean deletable;
    public boolean editable;
    public PaymentOptionCategory category;
    public String[] parkingProviders = new String[0];

    public PaymentOption(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getReferenceId() {
        return referenceId;
    }
}
