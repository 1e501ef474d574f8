/*
 * Response giving the active service id and the service definitions; TClientVerifyResponse extends
 * it.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TAccountStatusResponse extends TBaseResponse implements Serializable {
    public String activeServiceId;
    public TClientServiceDefinitions services;
}
