/*
 * Sends an edit, cancel or delete action for one permit. It builds a transport request from the
 * permit id, the action mapped to its transport type and the marshalled form values, posts it to
 * the configured path and returns the parsed update response. As with acquisition, nothing here
 * checks the path, so callers use hasValidPath first.
 */
package no.evralia.cardboard.main.product.comm;

import android.content.Context;
import android.text.TextUtils;

import com.glt.aquarius_http.RequestExecutor;
import com.glt.aquarius_http.exception.RequestExecutorException;
import com.glt.aquarius_http.request.Request;

import no.evralia.cardboard.comm.RequestExecutorFactory;
import no.evralia.cardboard.comm.RequestFactory;
import no.evralia.cardboard.input.InputForm;
import no.evralia.cardboard.input.field.InputFieldMarshaller;
import no.evralia.cardboard.main.product.permit.PermitActionType;
import no.evralia.cardboard.transport.TPermitUpdateRequest;
import no.evralia.cardboard.transport.TPermitUpdateResponse;

public class UpdatePermitRequest {
    private final String path;

    private final RequestExecutor requestExecutor;

    public UpdatePermitRequest(Context context, String pathToUpdatePermit) {
        this.requestExecutor = RequestExecutorFactory.create(context);
        this.path = pathToUpdatePermit;
    }

    /**
     * actionType must not be null, because toTransportPermitActionType switches on it. Executor
     * failures reach the caller as RequestExecutorException.
     */
    public TPermitUpdateResponse update(InputForm inputForm, String permitId, PermitActionType actionType) throws RequestExecutorException {
        TPermitUpdateRequest tPermitUpdateRequest = createTransportRequest(permitId, actionType, inputForm);
        final Request request = RequestFactory.createPostRequest(path, tPermitUpdateRequest);
        return (TPermitUpdateResponse) requestExecutor.execute(request, TPermitUpdateResponse.class);
    }

    private TPermitUpdateRequest createTransportRequest(String permitId, PermitActionType actionType, InputForm inputForm) {
        final TPermitUpdateRequest tRequest = new TPermitUpdateRequest();
        tRequest.permitId = permitId;
        // An action type other than EDIT, CANCEL or DELETE is sent as a null action.
        tRequest.action = PermitProductMarshaller.toTransportPermitActionType(actionType);
        tRequest.formData = InputFieldMarshaller.toTransportFormFieldValues(inputForm);
        return tRequest;
    }

    /**
     * False for both a null path and an empty path, true otherwise.
     */
    public boolean hasValidPath() {
        return !TextUtils.isEmpty(path);
    }
}
