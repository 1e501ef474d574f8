// Parking server stand-in: registration with the parking service (account/register), the account check
// (account/status) and the terms page (account/terms).
package parkoserver;

import java.util.HashMap;
import java.util.Map;

import no.evralia.cardboard.transport.TAccountStatusResponse;
import no.evralia.cardboard.transport.TClientServiceDefinitions;
import no.evralia.cardboard.transport.TClientServiceRegistration;
import no.evralia.cardboard.transport.TErrorCode;
import no.evralia.cardboard.transport.TFormField;
import no.evralia.cardboard.transport.TFormFieldType;
import no.evralia.cardboard.transport.TFormFieldValue;
import no.evralia.cardboard.transport.TRegisterRequest;
import no.evralia.columbia.transport.TBaseResponse;

public final class AccountRoutes {

    public static void register(ParkoServer server) {
        server.post("account/register", call -> {
            Account account = call.account();
            TRegisterRequest request = call.body(TRegisterRequest.class);
            TClientServiceRegistration registration = AuthRoutes.services(server).registration;
            if (registration == null) {
                throw new ServiceError(TErrorCode.REGISTRATION_NOT_SUPPORTED);
            }
            if (request == null || !registration.parkingServiceId.equals(request.parkingServiceId)) {
                throw new ServiceError(TErrorCode.UNKNOWN_PARKING_SERVICE);
            }
            if (account.activeServiceId != null) {
                throw new ServiceError(TErrorCode.PARKING_ACCOUNT_ALREADY_EXISTS);
            }
            Map<String, String> values = new HashMap<>();
            if (request.formFields != null) {
                for (TFormFieldValue value : request.formFields) {
                    values.put(value.name, value.value);
                }
            }
            for (TFormField field : registration.formFields) {
                String value = values.get(field.name);
                if (value == null || value.trim().isEmpty()) {
                    if (field.required) {
                        throw new ServiceError(TErrorCode.REGISTRATION_ERROR, field.name + " is required");
                    }
                } else if (field.type == TFormFieldType.EMAIL && !value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw new ServiceError(TErrorCode.INVALID_EMAIL_FORMAT);
                } else if (field.type == TFormFieldType.DIGITS && !value.matches("[0-9]+")) {
                    throw new ServiceError(TErrorCode.REGISTRATION_ERROR, field.name + " takes digits only");
                }
            }
            account.<Map<String, String>>state("registration", HashMap::new).putAll(values);
            account.activeServiceId = request.parkingServiceId;
            return new TBaseResponse();
        });

        server.get("account/status", call -> {
            TAccountStatusResponse response = new TAccountStatusResponse();
            response.activeServiceId = call.account().activeServiceId;
            response.services = AuthRoutes.services(server);
            return response;
        });

        server.page("account/terms", call -> {
            TClientServiceDefinitions services = AuthRoutes.services(server);
            return "<html><head><title>Terms</title></head><body><h1>Terms of use: " + services.description
                    + "</h1><p>Parking is paid from start to stop at the zone's rate, with the payment card you choose."
                    + "</p></body></html>";
        });
    }
}
