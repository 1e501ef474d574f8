package no.evralia.cardboard.main.home.config.product;

/**
 * How the shop offers its products: one product, one group of products, or several groups.
 */
public enum ProductShopType {
    GENERIC,
    PRODUCT_SINGLE,
    PRODUCT_GROUP
}
