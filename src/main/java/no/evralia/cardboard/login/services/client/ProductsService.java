/*
 * Holds the four server paths the products definition supplies, typed PRODUCTS.
 */
package no.evralia.cardboard.login.services.client;

public class ProductsService extends ClientService {

    public String pathToPermitProducts;
    public String pathToAquirePermit;
    public String pathToMyPermits;
    public String pathToUpdatePermit;

    public ProductsService() {
        super(ClientServiceType.PRODUCTS);
    }
}
