/*
 * Base response that carries the single permit produced by an acquisition.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TPermitAquisitionResponse extends TBaseResponse implements Serializable {
    public TPermit permit;
}
