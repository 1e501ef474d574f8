// Parking server stand-in: the payment paths. The account's payment options live in its state
// ("paymentOptions"). A card registration is a transaction: its plain card page takes the card and
// sends the browser on to the app's return URL with the transaction id and a response code, and
// finalize turns an accepted transaction into a new option.
package parkoserver;

import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import no.evralia.cardboard.transport.TClientServiceDefinitions;
import no.evralia.cardboard.transport.TClientServicePayment;
import no.evralia.cardboard.transport.TErrorCode;
import no.evralia.cardboard.transport.TPaymentFinalizeRequest;
import no.evralia.cardboard.transport.TPaymentMethod;
import no.evralia.cardboard.transport.TPaymentOption;
import no.evralia.cardboard.transport.TPaymentOptionListResponse;
import no.evralia.cardboard.transport.TPaymentOptionResponse;
import no.evralia.cardboard.transport.TPaymentRegistrationRequest;
import no.evralia.cardboard.transport.TPaymentRegistrationResponse;
import no.evralia.columbia.transport.TBaseResponse;

public final class PaymentRoutes {
    static final String ACCEPTED = "OK";
    static final String CANCELLED = "CANCEL";
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    private static final class Registration {
        final Account account;
        final TPaymentMethod method;
        final String returnUrl;
        volatile String responseCode;
        volatile String cardNumber;
        volatile YearMonth expiry;

        Registration(Account account, TPaymentMethod method, String returnUrl) {
            this.account = account;
            this.method = method;
            this.returnUrl = returnUrl;
        }
    }

    public static void register(ParkoServer server) {
        Map<String, Registration> registrations = new ConcurrentHashMap<>();

        server.get("payment/options", call -> {
            TPaymentOptionListResponse response = new TPaymentOptionListResponse();
            response.paymentOptions = options(call.account()).toArray(new TPaymentOption[0]);
            return response;
        });
        server.delete("payment/options/*", call -> {
            if (!options(call.account()).removeIf(o -> o.referenceId.equals(call.pathRest()))) {
                throw new ServiceError(TErrorCode.NO_SUCH_PAYMENT_OPTION);
            }
            return new TBaseResponse();
        });
        server.post("payment/register", call -> {
            TPaymentRegistrationRequest request = call.body(TPaymentRegistrationRequest.class);
            TPaymentMethod method = method(server, request.methodId);
            if (request.returnUrl == null || request.returnUrl.isEmpty()) {
                throw new ServiceError(TErrorCode.CCPAY_ERROR_RESPONSE, "No return URL");
            }
            String transactionId = UUID.randomUUID().toString();
            registrations.put(transactionId, new Registration(call.account(), method, request.returnUrl));
            TPaymentRegistrationResponse response = new TPaymentRegistrationResponse();
            response.redirectUrl = server.baseUrl() + "payment/card?transactionId=" + transactionId;
            return response;
        });
        server.page("payment/agreement", call ->
                "<html><body><h3>Card payment agreement</h3><p>Parkings and permits are charged to the registered card.</p></body></html>");
        server.page("payment/card", call -> {
            String transactionId = call.query("transactionId");
            Registration registration = registrations.get(String.valueOf(transactionId));
            if (registration == null) {
                return "<html><body><p>Unknown transaction.</p></body></html>";
            }
            return "<html><body><h3>" + registration.method.name + "</h3>"
                    + "<form action=\"/payment/card/submit\" method=\"get\">"
                    + "<input type=\"hidden\" name=\"transactionId\" value=\"" + transactionId + "\">"
                    + "<p>Card number <input name=\"cardNumber\" inputmode=\"numeric\"></p>"
                    + "<p>Expiry (MM/YY) <input name=\"expiry\"></p>"
                    + "<p><button type=\"submit\">Register</button> "
                    + "<button type=\"submit\" name=\"cancel\" value=\"1\">Cancel</button></p>"
                    + "</form></body></html>";
        });
        server.page("payment/card/submit", call -> {
            String transactionId = call.query("transactionId");
            Registration registration = registrations.get(String.valueOf(transactionId));
            if (registration == null) {
                return "<html><body><p>Unknown transaction.</p></body></html>";
            }
            if (call.query("cancel") != null) {
                registration.responseCode = CANCELLED;
            } else {
                String expiry = call.query("expiry");
                registration.cardNumber = call.query("cardNumber");
                registration.expiry = YearMonth.of(2000 + Integer.parseInt(expiry.substring(3)), Integer.parseInt(expiry.substring(0, 2)));
                registration.responseCode = ACCEPTED;
            }
            String target = registration.returnUrl + "?transactionId=" + transactionId
                    + "&responseCode=" + registration.responseCode;
            return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + target + "\"></head>"
                    + "<body><a href=\"" + target + "\">Continue</a></body></html>";
        });
        server.post("payment/finalize", call -> {
            TPaymentFinalizeRequest request = call.body(TPaymentFinalizeRequest.class);
            Registration registration = registrations.get(String.valueOf(request.transactionId));
            if (registration == null || registration.account != call.account()
                    || !registration.method.methodId.equals(request.methodId)) {
                throw new ServiceError(TErrorCode.CCPAY_ERROR_RESPONSE, "Unknown transaction");
            }
            if (registration.responseCode == null) {
                throw new ServiceError(TErrorCode.CCPAY_INCOMPLETE_TRANSACTION);
            }
            registrations.remove(request.transactionId);
            if (!registration.responseCode.equals(request.responseCode)) {
                throw new ServiceError(TErrorCode.CCPAY_ERROR_RESPONSE, "Response code mismatch");
            }
            if (CANCELLED.equals(registration.responseCode)) {
                throw new ServiceError(TErrorCode.CC_REG_CANCELLED_BY_USER);
            }
            TPaymentOption option = new TPaymentOption();
            option.referenceId = UUID.randomUUID().toString();
            option.createdAt = ISO.format(Instant.ofEpochMilli(server.now()).atOffset(ZoneOffset.UTC));
            option.sourceName = registration.method.sourceName;
            option.caption = "**** " + registration.cardNumber.substring(registration.cardNumber.length() - 4);
            option.expiryDate = ISO.format(registration.expiry.atEndOfMonth().atTime(23, 59, 59).atOffset(ZoneOffset.UTC));
            option.deletable = true;
            option.editable = false;
            option.category = "PAYMENT_CARD";
            option.parkingProviders = registration.method.parkingProviders;
            options(call.account()).add(0, option);
            TPaymentOptionResponse response = new TPaymentOptionResponse();
            response.paymentOption = option;
            return response;
        });
    }

    /** The caption of the account's payment option with this reference id, for an order's TPayment.displayType. */
    public static String displayType(Account account, String paymentOptionId) {
        for (TPaymentOption option : options(account)) {
            if (option.referenceId.equals(paymentOptionId)) {
                return option.caption;
            }
        }
        throw new ServiceError(TErrorCode.NO_SUCH_PAYMENT_OPTION);
    }

    private static List<TPaymentOption> options(Account account) {
        return account.state("paymentOptions", CopyOnWriteArrayList::new);
    }

    /** The method of data/services.json's pay or ccpay service with this id. */
    private static TPaymentMethod method(ParkoServer server, String methodId) {
        TClientServiceDefinitions services = server.data("services.json", TClientServiceDefinitions.class);
        List<TPaymentMethod> methods = new ArrayList<>();
        for (TClientServicePayment payment : new TClientServicePayment[]{services.pay, services.ccpay}) {
            if (payment != null && payment.paymentMethods != null) {
                methods.addAll(List.of(payment.paymentMethods));
            }
        }
        for (TPaymentMethod method : methods) {
            if (method.methodId.equals(methodId)) {
                return method;
            }
        }
        throw new ServiceError(TErrorCode.UNKNOWN_PAYMENT_METHOD);
    }
}
