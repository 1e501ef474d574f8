/*
 * One product variant with its price in whole cents, terms, stock and form fields. inStock is a
 * primitive, while itemsInStock may be null.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TProductVariant implements Serializable {
    public String id;
    public String scope;
    public int priceCents;
    public String description;
    public String termsUrl;
    public Availability availability;
    public TFormField[] formFields;

    public static class Availability implements Serializable {
        public Integer itemsInStock;
        public boolean inStock;
    }
}
