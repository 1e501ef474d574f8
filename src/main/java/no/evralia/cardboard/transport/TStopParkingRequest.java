/*
 * Request naming, by id, the single parking to stop.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TStopParkingRequest implements Serializable {
    public String parkingId;
}
