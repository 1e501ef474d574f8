/*
 * Base response carrying the available permit products as an array of product groups.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TPermitProductListResponse extends TBaseResponse implements Serializable {
    public TPermitProductGroup[] productGroups;
}
