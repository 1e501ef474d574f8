/*
 * Response carrying a single price as a nullable Double.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TParkingFeeResponse extends TBaseResponse implements Serializable {
    public Double price;
}
