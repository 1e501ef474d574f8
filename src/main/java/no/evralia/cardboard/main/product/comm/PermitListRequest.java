package no.evralia.cardboard.main.product.comm;

import android.content.Context;
import android.text.TextUtils;

import com.glt.aquarius_http.RequestExecutor;
import com.glt.aquarius_http.exception.RequestExecutorException;

import no.evralia.cardboard.comm.RequestExecutorFactory;
import no.evralia.cardboard.comm.RequestFactory;
import no.evralia.cardboard.transport.TPermitListResponse;

/**
 * Fetches the user's permits from the configured path.
 */
public class PermitListRequest {
    private final String path;

    private final RequestExecutor requestExecutor;

    public PermitListRequest(Context context, String pathToMyPermits) {
        this.requestExecutor = RequestExecutorFactory.create(context);
        this.path = pathToMyPermits;
    }

    public TPermitListResponse fetchPermits() throws RequestExecutorException {
        return (TPermitListResponse) requestExecutor.execute(RequestFactory.createGetRequest(path), TPermitListResponse.class);
    }

    public boolean hasValidPath() {
        return !TextUtils.isEmpty(path);
    }
}
