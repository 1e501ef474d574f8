/*
 * Plain serializable holder for one row of the PARKINGS table, read and written column by column
 * by DBParkingDao. Each field is a nullable wrapper, so a SQL NULL in any column survives as null
 * instead of turning into zero or false.
 */
package no.evralia.cardboard.db;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity mapped to table "PARKINGS".
 */
public class DBParking implements Serializable {

    /**
     * Primary key; DBParkingDao uses it as the entity key, and the table declares it NOT NULL.
     */
    private String parkingId;
    private String regNumber;
    private String zoneId;
    private String displayZoneId;
    /**
     * Stored by the DAO as epoch milliseconds in an INTEGER column and rebuilt as a new Date on
     * read.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Stored as REAL; null means no price was recorded.
     */
    private Double price;
    private Long elapsedTime;
    private Long secondsRemaining;
    private Integer extensionPeriodMinutes;
    /**
     * Stored as 1 or 0, and read back as true for any nonzero value.
     */
    private Boolean stopConfirmed;
    private Boolean expiryConfirmed;

    public DBParking() {
    }

    /**
     * Sets only the key and leaves every other column null.
     */
    public DBParking(String parkingId) {
        this.parkingId = parkingId;
    }

    /**
     * Argument order follows the column order 0 to 11, which DBParkingDao.readEntity depends on
     * when it calls this constructor.
     */
    public DBParking(String parkingId, String regNumber, String zoneId, String displayZoneId, Date startDate, Date endDate, Double price, Long elapsedTime, Long secondsRemaining, Integer extensionPeriodMinutes, Boolean stopConfirmed, Boolean expiryConfirmed) {
        this.parkingId = parkingId;
        this.regNumber = regNumber;
        this.zoneId = zoneId;
        this.displayZoneId = displayZoneId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.price = price;
        this.elapsedTime = elapsedTime;
        this.secondsRemaining = secondsRemaining;
        this.extensionPeriodMinutes = extensionPeriodMinutes;
        this.stopConfirmed = stopConfirmed;
        this.expiryConfirmed = expiryConfirmed;
    }

    public String getParkingId() {
        return parkingId;
    }

    public void setParkingId(String parkingId) {
        this.parkingId = parkingId;
    }

    public String getRegNumber() {
        return regNumber;
    }

    public void setRegNumber(String regNumber) {
        this.regNumber = regNumber;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getDisplayZoneId() {
        return displayZoneId;
    }

    public void setDisplayZoneId(String displayZoneId) {
        this.displayZoneId = displayZoneId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(Long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public Long getSecondsRemaining() {
        return secondsRemaining;
    }

    public void setSecondsRemaining(Long secondsRemaining) {
        this.secondsRemaining = secondsRemaining;
    }

    public Integer getExtensionPeriodMinutes() {
        return extensionPeriodMinutes;
    }

    public void setExtensionPeriodMinutes(Integer extensionPeriodMinutes) {
        this.extensionPeriodMinutes = extensionPeriodMinutes;
    }

    public Boolean getStopConfirmed() {
        return stopConfirmed;
    }

    public void setStopConfirmed(Boolean stopConfirmed) {
        this.stopConfirmed = stopConfirmed;
    }

    public Boolean getExpiryConfirmed() {
        return expiryConfirmed;
    }

    public void setExpiryConfirmed(Boolean expiryConfirmed) {
        this.expiryConfirmed = expiryConfirmed;
    }

}
