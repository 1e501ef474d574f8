package no.evralia.cardboard.main.product.group;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.main.product.permit.PermitProduct;

/**
 * The products of one category. A group without products keeps an empty list.
 */
public class PermitProductGroup implements Serializable {
    public PermitCategory category;
    public List<PermitProduct> products = new ArrayList<>();
}
