/*
 * Posts the service id and the form's values marshalled to transport fields. One service error is
 * turned into AlreadyRegisteredException, and the active service id is saved locally only when the
 * post succeeds.
 */
package no.evralia.cardboard.register;

import android.content.Context;

import com.glt.aquarius_http.RequestExecutor;
import com.glt.aquarius_http.exception.RequestExecutorException;
import com.glt.aquarius_http.exception.ServiceErrorException;

import no.evralia.cardboard.comm.RequestExecutorFactory;
import no.evralia.cardboard.comm.RequestFactory;
import no.evralia.cardboard.input.InputForm;
import no.evralia.cardboard.input.field.InputFieldMarshaller;
import no.evralia.cardboard.login.account.AccountPersistor;
import no.evralia.cardboard.transport.TErrorCode;
import no.evralia.cardboard.transport.TRegisterRequest;
import no.evralia.columbia.transport.TBaseResponse;

/**
 * Registers the account with a parking service; on success that service becomes the active one.
 */
public class RegisterRequest {

    private static final String PATH = "account/register";

    private final Context context;
    private final String parkingServiceId;
    private final RequestExecutor requestExecutor;

    public RegisterRequest(Context context, String parkingServiceId) {
        this.context = context;
        this.parkingServiceId = parkingServiceId;
        this.requestExecutor = RequestExecutorFactory.create(context);
    }

    public void execute(InputForm inputForm) throws RequestExecutorException {
        TRegisterRequest tRequest = new TRegisterRequest();
        tRequest.parkingServiceId = parkingServiceId;
        tRequest.formFields = InputFieldMarshaller.toTransportFormFieldValues(inputForm);
        try {
            requestExecutor.execute(RequestFactory.createPostRequest(PATH, tRequest), TBaseResponse.class);
        } catch (ServiceErrorException e) {
            // equals is called on the constant, so a null error code just falls through to the
            // rethrow.
            if (TErrorCode.PARKING_ACCOUNT_ALREADY_EXISTS.equals(e.getErrorCode())) {
                // Lets callers catch the existing-account case by type instead of reading error
                // codes.
                throw new AlreadyRegisteredException();
            }
            // Other service errors, and any other RequestExecutorException from the post, reach
            // the caller unchanged.
            throw e;
        }
        // Reached only when the post did not throw, so a failed registration leaves the active
        // service as it was.
        new AccountPersistor(context).setActiveServiceId(parkingServiceId);
    }
}
