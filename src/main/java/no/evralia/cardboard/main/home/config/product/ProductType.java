/*
 * The kinds of product card the home list can show.
 */
package no.evralia.cardboard.main.home.config.product;

public enum ProductType {
    START_PARKING(),
    FIND_PARKING(),
    PRODUCT_SHOP()
}
