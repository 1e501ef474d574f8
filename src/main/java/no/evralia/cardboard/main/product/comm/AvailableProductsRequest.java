package no.evralia.cardboard.main.product.comm;

import android.content.Context;
import android.text.TextUtils;

import com.glt.aquarius_http.RequestExecutor;
import com.glt.aquarius_http.exception.RequestExecutorException;

import no.evralia.cardboard.comm.RequestExecutorFactory;
import no.evralia.cardboard.comm.RequestFactory;
import no.evralia.cardboard.transport.TPermitProductListResponse;

/**
 * Fetches the product groups the user can buy from the configured path.
 */
public class AvailableProductsRequest {
    private final String path;

    private final RequestExecutor requestExecutor;

    public AvailableProductsRequest(Context context, String pathToPermitProducts) {
        this.requestExecutor = RequestExecutorFactory.create(context);
        this.path = pathToPermitProducts;
    }

    public TPermitProductListResponse fetchAvailableProducts() throws RequestExecutorException {
        return (TPermitProductListResponse) requestExecutor.execute(RequestFactory.createGetRequest(path), TPermitProductListResponse.class);
    }

    public boolean hasValidPath() {
        return !TextUtils.isEmpty(path);
    }
}
