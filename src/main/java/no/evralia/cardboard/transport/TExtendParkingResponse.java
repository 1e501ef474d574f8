/*
 * Response with the extended parking's id and its remaining time in seconds.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TExtendParkingResponse extends TBaseResponse implements Serializable {
    public String parkingId;
    public Long totalSecondsRemaining;
}
