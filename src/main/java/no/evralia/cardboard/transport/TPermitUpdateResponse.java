/*
 * Response wrapping the single TPermit returned after an update.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TPermitUpdateResponse extends TBaseResponse implements Serializable {
    public TPermit permit;
}
