// Parking server stand-in: push-token registration (push/register), kept per account as device id ->
// token. Refusals carry TPushErrorCode codes.
package parkoserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import no.evralia.columbia.transport.TBaseResponse;
import no.evralia.houston.push.transport.TPushErrorCode;
import no.evralia.houston.push.transport.TPushRegisterRequest;

public final class PushRoutes {
    static final String PROVIDER_FCM = "FCM";

    public static void register(ParkoServer server) {
        server.post("push/register", call -> {
            Account account = call.account();
            TPushRegisterRequest request = call.body(TPushRegisterRequest.class);
            if (request == null || isEmpty(request.pushToken)) {
                throw new ServiceError(TPushErrorCode.MISSING_PUSH_TOKEN);
            }
            if (!request.pushToken.matches("[A-Za-z0-9_-]+:[A-Za-z0-9_-]+")) {
                throw new ServiceError(TPushErrorCode.INVALID_PUSH_TOKEN);
            }
            if (isEmpty(request.pushProvider)) {
                throw new ServiceError(TPushErrorCode.MISSING_PUSH_PROVIDER);
            }
            if (!PROVIDER_FCM.equals(request.pushProvider)) {
                throw new ServiceError(TPushErrorCode.UNKNOWN_PUSH_PROVIDER);
            }
            if (isEmpty(request.deviceId)) {
                throw new ServiceError(TPushErrorCode.MISSING_DEVICE_ID);
            }
            if (isEmpty(request.appId)) {
                throw new ServiceError(TPushErrorCode.MISSING_APP_ID);
            }
            tokens(account).put(request.deviceId, request.pushToken);
            return new TBaseResponse();
        });
    }

    /** The account's registered push tokens by device id. */
    public static Map<String, String> tokens(Account account) {
        return account.state("pushTokens", ConcurrentHashMap::new);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
