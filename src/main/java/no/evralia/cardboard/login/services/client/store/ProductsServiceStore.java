/*
 * Saves and restores the four request paths of a ProductsService in the inherited sharedPrefs.
 * save writes all four keys in one editor, and get rebuilds the service from them. The permit
 * products path is the only key get checks, so the other three paths may come back null even when
 * a service is returned.
 */
package no.evralia.cardboard.login.services.client.store;

import android.content.Context;
import android.support.annotation.NonNull;

import no.evralia.cardboard.login.services.client.ClientService;
import no.evralia.cardboard.login.services.client.ProductsService;

/**
 * The presence of the permit products path decides whether a service exists.
 */
public class ProductsServiceStore extends ClientServiceStore {

    /**
     * Keys of the four paths; get reads them back under the same names, so renaming one orphans
     * values already stored.
     */
    private static final String KEY_PERMIT_PRODUCTS_PATH = "KEY_PERMIT_PRODUCTS_PATH";
    private static final String KEY_AQUIRE_PERMIT_PATH = "KEY_AQUIRE_PERMIT_PATH";
    private static final String KEY_MY_PERMITS_PATH = "KEY_MY_PERMITS_PATH";
    private static final String KEY_UPDATE_PERMIT_PATH = "KEY_UPDATE_PERMIT_PATH";

    public ProductsServiceStore(@NonNull Context context) {
        super(context);
    }

    @Override
    public void save(ClientService clientService) {
        // A null argument passes the cast and clears the store; an argument of another
        // ClientService type throws ClassCastException.
        ProductsService service = (ProductsService) clientService;
        // putString with null removes that key, so saving null deletes every path and a later get
        // returns null.
        sharedPrefs.edit()
                .putString(KEY_PERMIT_PRODUCTS_PATH, service != null ? service.pathToPermitProducts : null)
                .putString(KEY_AQUIRE_PERMIT_PATH, service != null ? service.pathToAquirePermit : null)
                .putString(KEY_MY_PERMITS_PATH, service != null ? service.pathToMyPermits : null)
                .putString(KEY_UPDATE_PERMIT_PATH, service != null ? service.pathToUpdatePermit : null)
                .apply();
    }

    @Override
    public ClientService get() {
        ProductsService service = null;
        String permitProductsPath = sharedPrefs.getString(KEY_PERMIT_PRODUCTS_PATH, null);
        // Missing permit products path means no service, even if other keys were somehow left
        // behind.
        if (permitProductsPath != null) {
            service = new ProductsService();
            service.pathToPermitProducts = permitProductsPath;
            service.pathToAquirePermit = sharedPrefs.getString(KEY_AQUIRE_PERMIT_PATH, null);
            service.pathToMyPermits = sharedPrefs.getString(KEY_MY_PERMITS_PATH, null);
            service.pathToUpdatePermit = sharedPrefs.getString(KEY_UPDATE_PERMIT_PATH, null);
        }
        return service;
    }
}
