/*
 * Request to start parking: zone, regNo, duration in minutes and payment option id.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TStartParkingRequest implements Serializable {
    public String zoneId;
    public String regNo;
    public Long durationInMinutes;
    public String paymentOptionId;
}
