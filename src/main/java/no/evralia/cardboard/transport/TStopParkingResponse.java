/*
 * Response to stopping a parking, carrying a price as a nullable Double.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TStopParkingResponse extends TBaseResponse implements Serializable {
    public Double price;
}
