package no.evralia.cardboard.main.product.permit;

import java.io.Serializable;
import java.util.List;

/**
 * A product sold by one provider, in one or more variants.
 */
public class PermitProduct implements Serializable {
    public String providerId;
    public String name;
    public String description;
    public List<ProductVariant> variants;
}
