package no.evralia.cardboard.comm;

import android.content.Context;

import com.glt.aquarius_http.RequestExecutor;
import com.glt.aquarius_http.exception.OutdatedProtocolVersionException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import no.evralia.cardboard.StubServer;
import no.evralia.cardboard.login.account.AccountPersistor;
import no.evralia.cardboard.login.comm.ReAuthException;
import no.evralia.cardboard.transport.TAccountStatusResponse;
import no.evralia.cardboard.transport.TClientCodeRequest;
import no.evralia.cardboard.transport.TClientVerifyRequest;
import no.evralia.cardboard.transport.TClientVerifyResponse;
import no.evralia.columbia.transport.TBaseResponse;
import parkoserver.ParkoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class RequestExecutorFactoryTest {
    /**
     * The same number is used for the code request, for looking up the issued code with smsCode,
     * and for the verify call.
     */
    private static final String PHONE = "+4791234567";

    private ParkoServer server;
    private Context context;
    private RequestExecutor executor;

    @Before
    public void setUp() {
        server = StubServer.get();
        context = RuntimeEnvironment.getApplication();
        executor = RequestExecutorFactory.create(context);
    }

    /**
     * Posts the phone number and the given code to client/verify and casts the reply to the verify
     * response type.
     */
    private TClientVerifyResponse verify(String code) throws Exception {
        TClientVerifyRequest verify = new TClientVerifyRequest();
        verify.phoneNumber = PHONE;
        verify.code = code;
        return (TClientVerifyResponse) executor.execute(RequestFactory.createPostRequest("client/verify", verify), TClientVerifyResponse.class);
    }

    private void logIn() throws Exception {
        TClientCodeRequest codeRequest = new TClientCodeRequest();
        codeRequest.phoneNumber = PHONE;
        // The reply is read only as a base response. The call matters because it makes the server
        // issue a code for PHONE.
        executor.execute(RequestFactory.createPostRequest("/client/code", codeRequest), TBaseResponse.class);
        TClientVerifyResponse response = verify(server.smsCode(PHONE));
        assertEquals("bluepark", response.services.registration.parkingServiceId);
        AccountPersistor persistor = new AccountPersistor(context);
        persistor.setToken(response.token);
        persistor.setRefreshToken(response.refreshToken);
    }

    @Test
    public void expiredTokenIsRenewedAndTheCallRetried() throws Exception {
        logIn();
        String oldToken = new AccountPersistor(context).getToken();
        // Moves the server clock forward 2 × 60 × 60 × 1000 = 7,200,000 ms (two hours), which this
        // test relies on to make the stored token count as expired.
        server.advanceClock(2 * 60 * 60 * 1000L);

        // The call goes through the expired token. The executor has to renew the token and retry
        // for a status to come back.
        TAccountStatusResponse status = (TAccountStatusResponse) executor.execute(RequestFactory.createGetRequest("account/status"), TAccountStatusResponse.class);

        assertNotNull(status.services);
        // A non-null services field shows the retried call succeeded. The changed token shows the
        // renewed one was saved back to AccountPersistor.
        assertNotEquals(oldToken, new AccountPersistor(context).getToken());
    }

    @Test(expected = ReAuthException.class)
    public void unauthorizedWithoutRefreshTokenEndsInReAuthException() throws Exception {
        // No logIn runs here, so no token or refresh token is stored. The unauthorized reply
        // cannot be renewed and surfaces as ReAuthException.
        executor.execute(RequestFactory.createGetRequest("account/status"), TAccountStatusResponse.class);
    }

    @Test
    public void refusedTransportVersionEndsInOutdatedProtocolVersionException() throws Exception {
        // Narrows the versions the server accepts so that the client's request is refused.
        server.supportTransportVersions("1.4", "1.9");
        try {
            // The code value plays no part, because the version refusal is the expected outcome.
            // Reaching fail() means no exception was thrown.
            verify("1234");
            fail();
        } catch (OutdatedProtocolVersionException e) {
            // The refusal carries an upgrade URL for the user.
            assertNotNull(e.getUpgradeURL());
        } finally {
            // The server is shared by the whole JVM, so its accepted range is restored even when
            // the test fails.
            server.supportTransportVersions("1.2", "1.3.999");
        }
    }
}
