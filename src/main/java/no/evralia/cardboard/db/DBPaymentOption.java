/*
 * Plain serializable holder for one row of PAYMENT_OPTIONS, written and read by
 * DBPaymentOptionDao. Every field is a nullable wrapper, so a NULL column comes back as null
 * rather than zero or false.
 */
package no.evralia.cardboard.db;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity mapped to table "PAYMENT_OPTIONS".
 */
public class DBPaymentOption implements Serializable {

    /**
     * Text primary key, used by the DAO as the entity key.
     */
    private String referenceId;
    /**
     * Stored as epoch milliseconds in an INTEGER column.
     */
    private Date createdAt;
    private String sourceName;
    private String caption;
    /**
     * Also stored as epoch milliseconds; null means no expiry was recorded.
     */
    private Date expiryDate;
    /**
     * Stored as 1 or 0, and read back as true for any nonzero value.
     */
    private Boolean deletable;
    private Boolean editable;
    /**
     * Stored as INTEGER; null means no category.
     */
    private Integer category;

    public DBPaymentOption() {
    }

    public DBPaymentOption(String referenceId) {
        this.referenceId = referenceId;
    }

    /**
     * Argument order follows columns 0 to 7, which DBPaymentOptionDao.readEntity depends on.
     */
    public DBPaymentOption(String referenceId, Date createdAt, String sourceName, String caption, Date expiryDate, Boolean deletable, Boolean editable, Integer category) {
        this.referenceId = referenceId;
        this.createdAt = createdAt;
        this.sourceName = sourceName;
        this.caption = caption;
        this.expiryDate = expiryDate;
        this.deletable = deletable;
        this.editable = editable;
        this.category = category;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public Boolean getDeletable() {
        return deletable;
    }

    public void setDeletable(Boolean deletable) {
        this.deletable = deletable;
    }

    public Boolean getEditable() {
        return editable;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

}
