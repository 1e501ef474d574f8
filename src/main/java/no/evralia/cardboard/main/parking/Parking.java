package no.evralia.cardboard.main.parking;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * One parking. A timed parking has an end date; an ongoing one has a start date and no end date
 * until it is stopped. The absolute end date is the last moment the parking can be extended: the
 * end date plus the extension period.
 */
public class Parking implements Serializable {
    public String parkingId;
    public String regNumber;
    public String zoneId;
    public String displayZoneId;
    public Date startDate;
    public Date endDate;
    public Date absoluteEndDate;
    public Double price;
    public long secondsPassed;
    public Long secondsRemaining;
    private int extensionPeriodMinutes;
    private boolean stopConfirmed;
    private boolean expiryConfirmed;

    public Parking(String parkingId, String regNumber, String zoneId) {
        this.parkingId = parkingId;
        this.regNumber = regNumber;
        this.zoneId = zoneId;
    }

    /**
     * Null means an ongoing parking, started secondsPassed ago (a known start date is kept). A
     * remaining time of zero or less confirms the expiry.
     */
    public void setTotalSecondsRemaining(Long totalSecondsRemaining) {
        secondsRemaining = totalSecondsRemaining;
        long now = System.currentTimeMillis();
        if (totalSecondsRemaining == null) {
            endDate = null;
            startDate = startDate != null ? startDate : new Date(now - TimeUnit.SECONDS.toMillis(secondsPassed));
        } else {
            endDate = new Date(now + TimeUnit.SECONDS.toMillis(totalSecondsRemaining));
        }
        expiryConfirmed = totalSecondsRemaining != null && totalSecondsRemaining <= 0;
        updateAbsoluteEndDate();
    }

    public void updateAbsoluteEndDate() {
        absoluteEndDate = endDate != null
                ? new Date(endDate.getTime() + TimeUnit.MINUTES.toMillis(extensionPeriodMinutes))
                : null;
    }

    public int getExtensionMinutes() {
        return extensionPeriodMinutes;
    }

    public void setExtensionPeriodMinutes(int extensionPeriodMinutes) {
        this.extensionPeriodMinutes = extensionPeriodMinutes;
        updateAbsoluteEndDate();
    }

    public boolean isActive() {
        if (stopConfirmed || expiryConfirmed) {
            return false;
        }
        return endDate != null ? endDate.getTime() > System.currentTimeMillis() : startDate != null;
    }

    public boolean canExtend() {
        return !stopConfirmed && endDate != null && absoluteEndDate != null
                && absoluteEndDate.getTime() > System.currentTimeMillis();
    }

    public boolean isStopConfirmed() {
        return stopConfirmed;
    }

    public void setStopConfirmed(boolean stopConfirmed) {
        this.stopConfirmed = stopConfirmed;
    }

    public boolean isExpiryConfirmed() {
        return expiryConfirmed;
    }

    public void setExpiryConfirmed(boolean expiryConfirmed) {
        this.expiryConfirmed = expiryConfirmed;
    }
}
