package no.evralia.cardboard.main.home.config.product;

import no.evralia.cardboard.main.home.config.CardViewListConfig;
import no.evralia.cardboard.utils.Action;

/**
 * One card per product type: configs of the same type are equal, so a new one replaces the old.
 */
public class ProductCardConfig extends CardViewListConfig {
    public final ProductType configType;
    public String title;
    public int iconResource;
    public Action clickAction;

    public ProductCardConfig(ProductType configType) {
        this.configType = configType;
    }

    /**
     * The find-parking picture stands on the card's bottom edge; the other icons keep a margin.
     */
    public boolean shouldPinIconToBottom() {
        return configType == ProductType.FIND_PARKING;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProductCardConfig && configType == ((ProductCardConfig) o).configType;
    }

    @Override
    public int hashCode() {
        return configType.hashCode();
    }
}
