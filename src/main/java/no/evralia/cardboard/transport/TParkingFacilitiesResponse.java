/*
 * Response wrapping the facilities as an array of TParkingFacility entries.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TParkingFacilitiesResponse extends TBaseResponse implements Serializable {
    public TParkingFacility[] facilities;
}
