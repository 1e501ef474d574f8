/*
 * Response wrapping exactly one TParkingZone in its parkingZone field.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TParkingZoneResponse extends TBaseResponse implements Serializable {
    public TParkingZone parkingZone;
}
