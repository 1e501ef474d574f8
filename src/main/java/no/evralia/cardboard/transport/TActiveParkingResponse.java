/*
 * Response holding the active parkings as an array of TActiveParking items.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TActiveParkingResponse extends TBaseResponse implements Serializable {
    public TActiveParking[] items;
}
