package no.evralia.cardboard.main.product.group;

import java.io.Serializable;

/**
 * Category of a permit group; startActionText titles the shop, aquireActionText the submit button.
 */
public class PermitCategory implements Serializable {
    public String name;
    public PermitCategoryType type;
    public String startActionText;
    public String aquireActionText;
}
