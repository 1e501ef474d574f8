/*
 * Entry point for product and permit operations. At construction it reads the endpoint paths from
 * the stored products service and builds one request object per endpoint, or none when no service
 * is stored. Each public operation first checks that its request exists and has a non-empty path,
 * and returns null otherwise. When both hold, it makes the network call, converts the response
 * through PermitProductMarshaller and returns models. Product groups and permits are kept in
 * static fields shared by every instance; a successful fetch replaces them, and a delete removes
 * the permit from the cached list.
 */
package no.evralia.cardboard.main.product.comm;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.glt.aquarius_http.exception.RequestExecutorException;

import java.util.List;

import no.evralia.cardboard.input.InputForm;
import no.evralia.cardboard.login.services.client.ProductsService;
import no.evralia.cardboard.login.services.client.store.ClientServicesStore;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.main.product.group.PermitProductGroup;
import no.evralia.cardboard.main.product.permit.Permit;
import no.evralia.cardboard.main.product.permit.PermitActionType;
import no.evralia.cardboard.main.product.permit.ProductVariant;
import no.evralia.cardboard.transport.TPermitAquisitionResponse;
import no.evralia.cardboard.transport.TPermitListResponse;
import no.evralia.cardboard.transport.TPermitProductListResponse;
import no.evralia.cardboard.transport.TPermitUpdateResponse;

public class ProductFacade {
    /**
     * Static, so a list fetched through one facade is visible through any other facade and through
     * isCached.
     */
    private static List<Permit> cachedPermits;
    private static List<PermitProductGroup> cachedProductGroups;
    private AquirePermitRequest aquirePermitRequest;
    private AvailableProductsRequest availableProductsRequest;
    private PermitListRequest permitListRequest;
    private UpdatePermitRequest updatePermitRequest;

    public ProductFacade(Context context) {
        final ClientServicesStore store = new ClientServicesStore(context);
        final ProductsService productsService = store.getProductsService();
        if (productsService != null) {
            availableProductsRequest = new AvailableProductsRequest(context, productsService.pathToPermitProducts);
            aquirePermitRequest = new AquirePermitRequest(context, productsService.pathToAquirePermit);
            permitListRequest = new PermitListRequest(context, productsService.pathToMyPermits);
            updatePermitRequest = new UpdatePermitRequest(context, productsService.pathToUpdatePermit);
        }
    }

    @Nullable
    public List<PermitProductGroup> fetchAvailableProductGroups() throws RequestExecutorException {
        // Null comes back both when no usable path exists and when the response is null, and in
        // both cases the cached groups stay as they were.
        if (isPermitProductsAvailable()) {
            final TPermitProductListResponse tResponse = availableProductsRequest.fetchAvailableProducts();
            if (tResponse != null) {
                // The cache is overwritten even when productGroups is null, because the marshaller
                // then returns null.
                cachedProductGroups = PermitProductMarshaller.toPermitProductGroups(tResponse.productGroups);
                return cachedProductGroups;
            }
        }
        return null;
    }

    private boolean isPermitProductsAvailable() {
        return availableProductsRequest != null && availableProductsRequest.hasValidPath();
    }

    @Nullable
    public Permit aquirePermit(final ProductVariant productVariant, InputForm inputForm, final PaymentOption paymentOption) throws RequestExecutorException {
        Permit permit = null;
        if (isProductPurchaseAvailable()) {
            // A null variant or payment option is sent as a null id instead of failing here.
            final String variantId = productVariant != null ? productVariant.id : null;
            final String paymentOptionId = paymentOption != null ? paymentOption.getReferenceId() : null;
            final TPermitAquisitionResponse tResponse = aquirePermitRequest.aquirePermit(variantId, paymentOptionId, inputForm);
            // The acquired permit is returned but not added to cachedPermits.
            if (tResponse != null && tResponse.permit != null) {
                permit = PermitProductMarshaller.toPermit(tResponse.permit);
            }
        }
        return permit;
    }

    private boolean isProductPurchaseAvailable() {
        return aquirePermitRequest != null && aquirePermitRequest.hasValidPath();
    }

    @Nullable
    public List<Permit> fetchPermits() throws RequestExecutorException {
        if (isMyPermitsAvailable()) {
            final TPermitListResponse tResponse = permitListRequest.fetchPermits();
            if (tResponse != null) {
                cachedPermits = PermitProductMarshaller.toPermits(tResponse.permits);
                return cachedPermits;
            }
        }
        return null;
    }

    private boolean isMyPermitsAvailable() {
        return permitListRequest != null && permitListRequest.hasValidPath();
    }

    @Nullable
    public Permit updatePermit(InputForm inputForm, final Permit permit, PermitActionType actionType) throws RequestExecutorException {
        if (isPermitUpdateAvailable()) {
            final TPermitUpdateResponse tResponse = updatePermitRequest.update(inputForm, permit.id, actionType);
            // This runs only after update returns without throwing, and it does not depend on the
            // response content. If the request throws, the cache keeps the permit.
            if (actionType == PermitActionType.DELETE) {
                removeFromCache(permit);
            }
            if (tResponse != null && tResponse.permit != null) {
                return PermitProductMarshaller.toPermit(tResponse.permit);
            }
        }
        return null;
    }

    private boolean isPermitUpdateAvailable() {
        return updatePermitRequest != null && updatePermitRequest.hasValidPath();
    }


    /**
     * contains and remove use Permit's equals, so whether a permit is found depends on how Permit
     * defines equality.
     */
    private void removeFromCache(Permit permit) {
        if (cachedPermits != null) {
            if (cachedPermits.contains(permit)) {
                cachedPermits.remove(permit);
            }
        }
    }

    public List<PermitProductGroup> getCachedProductGroups() {
        return cachedProductGroups;
    }

    /**
     * Static, so a permit's cache state can be checked without creating a facade, which would read
     * the stored services.
     */
    public static boolean isCached(@NonNull Permit permit) {
        return cachedPermits != null && cachedPermits.contains(permit);
    }

    public List<Permit> getCachedPermits() {
        return cachedPermits;
    }
}
