/*
 * Groups permit products under the one category they share.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TPermitProductGroup implements Serializable {
    public TPermitCategory category;
    public TPermitProduct[] products;
}
