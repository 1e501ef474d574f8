/*
 * One permit product of a provider, with its name, description and variants.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TPermitProduct implements Serializable {
    public String providerId;
    public String name;
    public String description;
    public TProductVariant[] variants;
}
