/*
 * Sends a purchase request for one product variant. It builds a transport object from the variant
 * id, an optional payment option id and the marshalled form values, posts it to the path given at
 * construction, and returns the parsed acquisition response. Nothing here checks the path before
 * sending, so callers check hasValidPath first.
 */
package no.evralia.cardboard.main.product.comm;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.glt.aquarius_http.RequestExecutor;
import com.glt.aquarius_http.exception.RequestExecutorException;
import com.glt.aquarius_http.request.Request;

import no.evralia.cardboard.comm.RequestExecutorFactory;
import no.evralia.cardboard.comm.RequestFactory;
import no.evralia.cardboard.input.InputForm;
import no.evralia.cardboard.input.field.InputFieldMarshaller;
import no.evralia.cardboard.transport.TPermitAquisitionRequest;
import no.evralia.cardboard.transport.TPermitAquisitionResponse;

public class AquirePermitRequest {
    private final String path;

    private final RequestExecutor requestExecutor;

    public AquirePermitRequest(Context context, String pathToAquirePermit) {
        this.requestExecutor = RequestExecutorFactory.create(context);
        this.path = pathToAquirePermit;
    }

    /**
     * The executor's result is cast to the response class passed to it. Executor failures reach
     * the caller as RequestExecutorException, and nothing is caught here.
     */
    public TPermitAquisitionResponse aquirePermit(String variantId, @Nullable String paymentOptionId, InputForm inputForm) throws RequestExecutorException {
        final Request request = createAquireProductRequest(variantId, paymentOptionId, inputForm);
        return (TPermitAquisitionResponse) requestExecutor.execute(request, TPermitAquisitionResponse.class);
    }

    private Request createAquireProductRequest(String variantId, String paymentOptionId, InputForm inputForm) {
        final TPermitAquisitionRequest transportRequest = createTransportRequest(variantId, paymentOptionId, inputForm);
        return RequestFactory.createPostRequest(path, transportRequest);
    }

    private TPermitAquisitionRequest createTransportRequest(String variantId, String paymentOptionId, InputForm inputForm) {
        TPermitAquisitionRequest tRequest = new TPermitAquisitionRequest();
        tRequest.productVariantId = variantId;
        // A null payment option id is copied into the request unchanged.
        tRequest.paymentOptionId = paymentOptionId;
        tRequest.formData = InputFieldMarshaller.toTransportFormFieldValues(inputForm);
        return tRequest;
    }

    /**
     * False for both a null path and an empty path, true for any other string.
     */
    public boolean hasValidPath() {
        return !TextUtils.isEmpty(path);
    }
}
