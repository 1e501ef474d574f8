/*
 * Base response with the fields of TActiveParking plus a price; the price and remaining seconds
 * are boxed and may be null.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TParkingStatusResponse extends TBaseResponse implements Serializable {
    public String zoneId;
    public String zoneDisplayId;
    public long secondsPassed;
    public Long totalSecondsRemaining;
    public String regNo;
    public String parkingId;
    public Double price;
}
