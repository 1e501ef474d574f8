package no.evralia.cardboard.main.product.permit;

import java.io.Serializable;
import java.util.List;

import no.evralia.cardboard.input.field.InputFieldDefinition;

/**
 * One purchasable variant of a product: scope, price, terms and the form fields to fill.
 * availability is the number of items in stock, or null when not counted.
 */
public class ProductVariant implements Serializable {
    public final String id;
    public String scope;
    public int priceCents;
    public String description;
    public String termsUrl;
    public Integer availability;
    public boolean inStock;
    public List<InputFieldDefinition> inputFieldDefinitions;

    public ProductVariant(String id) {
        this.id = id;
    }
}
