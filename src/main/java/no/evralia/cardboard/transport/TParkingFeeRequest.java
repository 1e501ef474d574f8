/*
 * Serializable request pairing a zone id with a parking duration in minutes.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TParkingFeeRequest implements Serializable {
    public String zoneId;
    public long durationInMinutes;
}
