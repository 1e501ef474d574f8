/*
 * Runs the two-step phone login against the server. requestValidationCode posts the phone number
 * to client/code, then verifyValidationCode posts the same number with the received code to
 * client/verify. When verification succeeds, the tokens and active service id go to
 * AccountPersistor. The returned service definitions are converted with ParkingServiceMarshaller,
 * and the client services and register service are saved to their stores. Both calls block on the
 * request executor and report failure by throwing RequestExecutorException.
 */
package no.evralia.cardboard.login.comm;

import android.content.Context;

import com.glt.aquarius_http.RequestExecutor;
import com.glt.aquarius_http.exception.RequestExecutorException;

import no.evralia.cardboard.comm.RequestExecutorFactory;
import no.evralia.cardboard.comm.RequestFactory;
import no.evralia.cardboard.login.account.AccountPersistor;
import no.evralia.cardboard.login.services.ParkingService;
import no.evralia.cardboard.login.services.ParkingServiceMarshaller;
import no.evralia.cardboard.login.services.client.store.ClientServicesStore;
import no.evralia.cardboard.login.services.register.RegisterServiceStore;
import no.evralia.cardboard.transport.TClientCodeRequest;
import no.evralia.cardboard.transport.TClientVerifyRequest;
import no.evralia.cardboard.transport.TClientVerifyResponse;
import no.evralia.columbia.transport.TBaseResponse;

/**
 * Logs in with a phone number: the server sends a single-use code by SMS, and the verified code
 * gives the tokens and the parking service's client services, which are stored here.
 */
public class LoginFacade {

    private static final String PATH_REQUEST_CODE = "client/code";
    private static final String PATH_VERIFY_CODE = "client/verify";
    // The same identifier that ReAuthRequest sends.
    private static final String CLIENT_IDENTIFIER = "YOUR_CLIENT_ID";

    private final Context context;
    private final RequestExecutor requestExecutor;

    public LoginFacade(Context context) {
        this.context = context;
        this.requestExecutor = RequestExecutorFactory.create(context);
    }

    public void requestValidationCode(String phoneNumber) throws RequestExecutorException {
        TClientCodeRequest tRequest = new TClientCodeRequest();
        tRequest.phoneNumber = phoneNumber;
        tRequest.clientIdentifier = CLIENT_IDENTIFIER;
        // The response body is not used; success means the call returned without throwing.
        requestExecutor.execute(RequestFactory.createPostRequest(PATH_REQUEST_CODE, tRequest), TBaseResponse.class);
    }

    /**
     * Stores the token, the refresh token, the active service id (null while not registered), the
     * client services and the register service.
     */
    public ParkingService verifyValidationCode(String phoneNumber, String code) throws RequestExecutorException {
        TClientVerifyRequest tRequest = new TClientVerifyRequest();
        tRequest.phoneNumber = phoneNumber;
        tRequest.code = code;
        tRequest.clientIdentifier = CLIENT_IDENTIFIER;
        // The cast relies on the executor returning an instance of the class passed as the second
        // argument.
        TClientVerifyResponse response = (TClientVerifyResponse) requestExecutor.execute(
                RequestFactory.createPostRequest(PATH_VERIFY_CODE, tRequest), TClientVerifyResponse.class);

        AccountPersistor accountPersistor = new AccountPersistor(context);
        accountPersistor.setToken(response.token);
        accountPersistor.setRefreshToken(response.refreshToken);
        // These are written before the services are converted and saved, so a later failure in
        // those steps still leaves the tokens stored.
        accountPersistor.setActiveServiceId(response.activeServiceId);

        // Null services give an empty client-service list rather than null.
        ParkingService parkingService = ParkingServiceMarshaller.toParkingService(response.activeServiceId, response.services);
        new ClientServicesStore(context).save(parkingService.clientServices);
        // The register store receives null both when services are missing and when they hold no
        // registration.
        new RegisterServiceStore(context).save(response.services != null
                ? ParkingServiceMarshaller.toRegisterService(response.services.registration) : null);
        return parkingService;
    }
}
