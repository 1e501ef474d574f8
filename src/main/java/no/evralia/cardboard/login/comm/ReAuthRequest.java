/*
 * Sends the stored refresh token to client/reauth and saves the token from the response through
 * AccountPersistor. execute first checks that the account can re-authenticate. It then builds a
 * POST body with the refresh token and a client identifier, runs it through the executor and
 * passes the typed response to handleResponse. Both the credential check and the stored token live
 * in AccountPersistor, created from the given context.
 */
package no.evralia.cardboard.login.comm;

import android.content.Context;

import com.glt.aquarius_http.RequestExecutor;
import com.glt.aquarius_http.exception.RequestExecutorException;
import com.glt.aquarius_http.request.Request;

import no.evralia.cardboard.comm.ParkoRequestExecutor;
import no.evralia.cardboard.comm.ParkoStreamConverter;
import no.evralia.cardboard.comm.RequestFactory;
import no.evralia.cardboard.login.account.AccountPersistor;
import no.evralia.cardboard.transport.TClientReAuthRequest;
import no.evralia.cardboard.transport.TClientReAuthResponse;

public class ReAuthRequest {

    private static final String DEMO_CLIENT_ID = "pretty-please";

    private static final String PATH = "client/reauth";

    private final AccountPersistor accountPersistor;
    private final RequestExecutor requestExecutor;

    public ReAuthRequest(Context context) {
        this.accountPersistor = new AccountPersistor(context);
        // The plain executor: a 401 from client/reauth must not start another re-authentication.
        this.requestExecutor = new ParkoRequestExecutor(context, new ParkoStreamConverter());
    }

    public void execute() throws RequestExecutorException {
        // Fails before any network call when the account lacks what re-authentication needs.
        throwIfReAuthCredentialsAreMissing();
        Request request = createRequest();
        // Blocking call; the executor's result is cast to the response class passed to it.
        TClientReAuthResponse response = (TClientReAuthResponse) requestExecutor.execute(request, TClientReAuthResponse.class);
        handleResponse(response);
    }

    private void throwIfReAuthCredentialsAreMissing() throws ReAuthException {
        if (!accountPersistor.canReAuthenticate()) {
            throw new ReAuthException();
        }
    }

    private Request createRequest() {
        TClientReAuthRequest tRequest = new TClientReAuthRequest();
        tRequest.refreshToken = accountPersistor.getRefreshToken();
        tRequest.clientIdentifier = getAppropriateClientId();
        return RequestFactory.createPostRequest(PATH, tRequest);
    }

    private String getAppropriateClientId() {
        return "YOUR_CLIENT_ID";
    }

    private void handleResponse(TClientReAuthResponse response) {
        // A null response leaves the stored token unchanged.
        if (response != null) {
            accountPersistor.setToken(response.token);
        }
    }
}
