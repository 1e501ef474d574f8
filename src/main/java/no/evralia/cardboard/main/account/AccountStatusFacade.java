/*
 * Asks the server for the account status and replaces the stored client services with those in the
 * reply. A failed request propagates as RequestExecutorException before anything is saved.
 */
package no.evralia.cardboard.main.account;

import android.content.Context;

import com.glt.aquarius_http.RequestExecutor;
import com.glt.aquarius_http.exception.RequestExecutorException;

import no.evralia.cardboard.comm.RequestExecutorFactory;
import no.evralia.cardboard.comm.RequestFactory;
import no.evralia.cardboard.login.services.ParkingServiceMarshaller;
import no.evralia.cardboard.login.services.client.store.ClientServicesStore;
import no.evralia.cardboard.transport.TAccountStatusResponse;

/**
 * Checks the account with the server and stores the client services it now has. An account that
 * is no longer valid ends in UnauthorizedException (or ReAuthException).
 */
public class AccountStatusFacade {

    private static final String PATH_ACCOUNT_STATUS = "account/status";

    private final Context context;
    private final RequestExecutor requestExecutor;

    public AccountStatusFacade(Context context) {
        this.context = context;
        this.requestExecutor = RequestExecutorFactory.create(context);
    }

    /**
     * Blocks on the request; nothing is stored if execute throws.
     */
    public void verifyAccount() throws RequestExecutorException {
        TAccountStatusResponse response = (TAccountStatusResponse) requestExecutor.execute(
                RequestFactory.createGetRequest(PATH_ACCOUNT_STATUS), TAccountStatusResponse.class);
        // The marshaller combines the active service id and the service list into a parking
        // service; only its clientServices are saved.
        new ClientServicesStore(context).save(
                ParkingServiceMarshaller.toParkingService(response.activeServiceId, response.services).clientServices);
    }
}
