/*
 * Plain serializable holder for one row of PAYMENT_METHODS, filled and stored by
 * DBPaymentMethodDao; every field is nullable so NULL columns stay null.
 */
package no.evralia.cardboard.db;

import java.io.Serializable;

/**
 * Entity mapped to table "PAYMENT_METHODS".
 */
public class DBPaymentMethod implements Serializable {

    /**
     * Text primary key, used by the DAO as the entity key.
     */
    private String paymentMethodId;
    private String paymentMethodName;
    private String sourceName;
    private String agreementUrl;
    /**
     * Stored as an INTEGER column; null means no category.
     */
    private Integer category;

    public DBPaymentMethod() {
    }

    public DBPaymentMethod(String paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    /**
     * Argument order follows columns 0 to 4, which DBPaymentMethodDao.readEntity relies on.
     */
    public DBPaymentMethod(String paymentMethodId, String paymentMethodName, String sourceName, String agreementUrl, Integer category) {
        this.paymentMethodId = paymentMethodId;
        this.paymentMethodName = paymentMethodName;
        this.sourceName = sourceName;
        this.agreementUrl = agreementUrl;
        this.category = category;
    }

    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(String paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public String getPaymentMethodName() {
        return paymentMethodName;
    }

    public void setPaymentMethodName(String paymentMethodName) {
        this.paymentMethodName = paymentMethodName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

}
