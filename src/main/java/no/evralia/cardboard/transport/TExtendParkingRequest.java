/*
 * Request to extend one parking by id; the duration is a nullable Long in minutes.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TExtendParkingRequest implements Serializable {
    public String parkingId;
    public Long durationInMinutes;
}
