// Parking server stand-in: login by SMS code (client/code, client/verify) and token renewal (client/reauth).
package parkoserver;

import no.evralia.cardboard.transport.TClientReAuthRequest;
import no.evralia.cardboard.transport.TClientReAuthResponse;
import no.evralia.cardboard.transport.TClientServiceDefinitions;
import no.evralia.cardboard.transport.TClientServicePayment;
import no.evralia.cardboard.transport.TClientCodeRequest;
import no.evralia.cardboard.transport.TClientVerifyRequest;
import no.evralia.cardboard.transport.TClientVerifyResponse;
import no.evralia.cardboard.transport.TErrorCode;
import no.evralia.cardboard.transport.TPaymentMethod;
import no.evralia.columbia.transport.TBaseResponse;

public final class AuthRoutes {
    /** The client-service definitions of data/services.json, with the terms and agreement URLs made absolute on this server. */
    public static TClientServiceDefinitions services(ParkoServer server) {
        TClientServiceDefinitions services = server.data("services.json", TClientServiceDefinitions.class);
        if (services.terms != null && !services.terms.termsUrl.contains("://")) {
            services.terms.termsUrl = server.baseUrl() + services.terms.termsUrl;
        }
        for (TClientServicePayment payment : new TClientServicePayment[]{services.pay, services.ccpay}) {
            for (TPaymentMethod method : payment != null ? payment.paymentMethods : new TPaymentMethod[0]) {
                if (method.agreementUrl != null && !method.agreementUrl.contains("://")) {
                    method.agreementUrl = server.baseUrl() + method.agreementUrl;
                }
            }
        }
        return services;
    }

    public static void register(ParkoServer server) {
        server.open("POST", "client/code");
        server.post("client/code", call -> {
            TClientCodeRequest request = call.body(TClientCodeRequest.class);
            if (request == null || request.phoneNumber == null || !request.phoneNumber.replace(" ", "").matches("\\+?[0-9]{5,15}")) {
                throw new ServiceError(TErrorCode.INVALID_PHONE_NUMBER);
            }
            server.sendSmsCode(request.phoneNumber);
            return new TBaseResponse();
        });

        server.open("POST", "client/verify");
        server.post("client/verify", call -> {
            TClientVerifyRequest request = call.body(TClientVerifyRequest.class);
            String sent = server.smsCode(request.phoneNumber);
            if (sent == null) {
                throw new ServiceError(TErrorCode.UNKNOWN_CLIENT_VERIFICATION_KEY);
            }
            if (!sent.equals(request.code)) {
                throw new ServiceError(TErrorCode.INVALID_SINGLE_USE_CODE);
            }
            server.consumeSmsCode(request.phoneNumber);
            Account account = server.logIn(request.phoneNumber);
            TClientVerifyResponse response = new TClientVerifyResponse();
            response.token = account.token;
            response.refreshToken = account.refreshToken;
            response.activeServiceId = account.activeServiceId;
            response.services = services(server);
            return response;
        });

        server.open("POST", "client/reauth");
        server.post("client/reauth", call -> {
            TClientReAuthRequest request = call.body(TClientReAuthRequest.class);
            Account account = server.accountByRefreshToken(request.refreshToken);
            if (account == null) {
                throw new ParkoServer.Unauthorized();
            }
            server.renewToken(account);
            TClientReAuthResponse response = new TClientReAuthResponse();
            response.token = account.token;
            return response;
        });
    }
}
