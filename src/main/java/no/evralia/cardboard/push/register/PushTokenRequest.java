/*
 * Builds a register request from the token and the device id, adds the FCM provider name and this
 * app's application id, and posts it. The response body is read as a bare TBaseResponse.
 */
package no.evralia.cardboard.push.register;

import android.content.Context;

import com.glt.aquarius_http.RequestExecutor;
import com.glt.aquarius_http.exception.RequestExecutorException;

import no.evralia.cardboard.BuildConfig;
import no.evralia.cardboard.comm.RequestExecutorFactory;
import no.evralia.cardboard.comm.RequestFactory;
import no.evralia.columbia.transport.TBaseResponse;
import no.evralia.houston.push.transport.TPushRegisterRequest;

/**
 * Sends this device's push token to the server for the logged-in client.
 */
public class PushTokenRequest {
    private static final String PATH = "push/register";
    static final String PROVIDER_FCM = "FCM";
    private final RequestExecutor requestExecutor;

    public PushTokenRequest(Context context) {
        this.requestExecutor = RequestExecutorFactory.create(context);
    }

    public void register(String pushToken, String deviceId) throws RequestExecutorException {
        TPushRegisterRequest tRequest = new TPushRegisterRequest();
        tRequest.pushToken = pushToken;
        tRequest.pushProvider = PROVIDER_FCM;
        tRequest.deviceId = deviceId;
        tRequest.appId = BuildConfig.APPLICATION_ID;
        // Any failure from the executor is thrown to the caller, and nothing is kept here.
        requestExecutor.execute(RequestFactory.createPostRequest(PATH, tRequest), TBaseResponse.class);
    }
}
