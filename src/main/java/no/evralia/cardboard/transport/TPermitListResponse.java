/*
 * Response wrapping an array of TPermit entries in its permits field.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TPermitListResponse extends TBaseResponse implements Serializable {
    public TPermit[] permits;
}
