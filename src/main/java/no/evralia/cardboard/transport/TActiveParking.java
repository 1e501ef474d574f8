/*
 * Serializable record of one ongoing parking: zone, registration number, parking id, and elapsed
 * and remaining seconds.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TActiveParking implements Serializable {
    public String zoneId;
    public String zoneDisplayId;
    public long secondsPassed;
    public Long totalSecondsRemaining; // might be null
    public String regNo;
    public String parkingId;
}
