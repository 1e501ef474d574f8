/*
 * Declares an empty class; it has no fields, constructors or methods.
 */
package no.evralia.cardboard.main.home.data;

public class ProductCardConfigData {

}
