/*
 * Product card configuration for the shop, always typed PRODUCT_SHOP, which also carries the
 * permit product groups the shop card offers; the given list reference is stored directly.
 */
package no.evralia.cardboard.main.home.config;

import java.util.List;

import no.evralia.cardboard.main.home.config.product.ProductCardConfig;
import no.evralia.cardboard.main.home.config.product.ProductType;
import no.evralia.cardboard.main.product.group.PermitProductGroup;

public class ShopCardConfig extends ProductCardConfig {

    public List<PermitProductGroup> productGroups;

    public ShopCardConfig(List<PermitProductGroup> productGroups) {
        super(ProductType.PRODUCT_SHOP);
        this.productGroups = productGroups;
    }

}
