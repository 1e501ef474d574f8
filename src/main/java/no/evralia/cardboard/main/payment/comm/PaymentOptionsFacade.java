package no.evralia.cardboard.main.payment.comm;

import android.content.Context;
import android.net.Uri;

import com.glt.aquarius_http.RequestExecutor;
import com.glt.aquarius_http.exception.RequestExecutorException;

import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.comm.RequestExecutorFactory;
import no.evralia.cardboard.comm.RequestFactory;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.main.payment.PaymentOptionCategory;
import no.evralia.cardboard.main.payment.add.PaymentWebClient;
import no.evralia.cardboard.main.payment.store.PaymentOptionStore;
import no.evralia.cardboard.transport.TPaymentFinalizeRequest;
import no.evralia.cardboard.transport.TPaymentOption;
import no.evralia.cardboard.transport.TPaymentOptionListResponse;
import no.evralia.cardboard.transport.TPaymentOptionResponse;
import no.evralia.cardboard.transport.TPaymentRegistrationRequest;
import no.evralia.cardboard.transport.TPaymentRegistrationResponse;
import no.evralia.cardboard.utils.date.DateParser;
import no.evralia.columbia.transport.TBaseResponse;

/**
 * The payment server calls. Each keeps PaymentOptionStore in step with what the server answered.
 */
public class PaymentOptionsFacade {
    private static final String PATH_OPTIONS = "payment/options";
    private static final String PATH_REGISTER = "payment/register";
    private static final String PATH_FINALIZE = "payment/finalize";
    private static final String PARAM_TRANSACTION_ID = "transactionId";
    private static final String PARAM_RESPONSE_CODE = "responseCode";

    private final RequestExecutor requestExecutor;
    private final PaymentOptionStore paymentOptionStore;

    public PaymentOptionsFacade(Context context) {
        requestExecutor = RequestExecutorFactory.create(context);
        paymentOptionStore = new PaymentOptionStore(context);
    }

    /**
     * The whole mapped list goes to the store. A response with no option list gives an empty list,
     * which is saved as well.
     */
    public List<PaymentOption> fetchPaymentOptions() throws RequestExecutorException {
        TPaymentOptionListResponse response = (TPaymentOptionListResponse) requestExecutor.execute(
                RequestFactory.createGetRequest(PATH_OPTIONS), TPaymentOptionListResponse.class);
        List<PaymentOption> options = new ArrayList<>();
        if (response.paymentOptions != null) {
            for (TPaymentOption tOption : response.paymentOptions) {
                options.add(toDomain(tOption));
            }
        }
        paymentOptionStore.savePaymentOptions(options);
        return options;
    }

    public void deletePaymentOption(PaymentOption paymentOption) throws RequestExecutorException {
        // Uri.encode keeps the reference id within one path segment; for example, "a b/c" becomes
        // "a%20b%2Fc".
        String path = PATH_OPTIONS + "/" + Uri.encode(paymentOption.getReferenceId());
        requestExecutor.execute(RequestFactory.createDeleteRequest(path), TBaseResponse.class);
        // The store changes only after the server call returned without throwing.
        paymentOptionStore.delete(paymentOption);
    }

    /**
     * The URL of the card page, which ends by sending the browser to PaymentWebClient.RETURN_URL.
     */
    public String fetchAddPaymentRedirectUrl(String methodId) throws RequestExecutorException {
        TPaymentRegistrationRequest tRequest = new TPaymentRegistrationRequest();
        tRequest.methodId = methodId;
        // This is the same constant PaymentWebClient matches, so the server's final redirect is
        // the one the web client intercepts.
        tRequest.returnUrl = PaymentWebClient.RETURN_URL;
        TPaymentRegistrationResponse response = (TPaymentRegistrationResponse) requestExecutor.execute(
                RequestFactory.createPostRequest(PATH_REGISTER, tRequest), TPaymentRegistrationResponse.class);
        return response.redirectUrl;
    }

    /**
     * Sends what the return URL carries; the new option is stored and returned.
     */
    public PaymentOption finalizeAddPaymentOperation(Uri uri, String methodId) throws RequestExecutorException {
        TPaymentFinalizeRequest tRequest = new TPaymentFinalizeRequest();
        tRequest.methodId = methodId;
        // A parameter missing from the return URL gives null, which is sent as is.
        tRequest.transactionId = uri.getQueryParameter(PARAM_TRANSACTION_ID);
        tRequest.responseCode = uri.getQueryParameter(PARAM_RESPONSE_CODE);
        TPaymentOptionResponse response = (TPaymentOptionResponse) requestExecutor.execute(
                RequestFactory.createPostRequest(PATH_FINALIZE, tRequest), TPaymentOptionResponse.class);
        // A response without an option returns null and leaves the store as it was.
        PaymentOption option = response.paymentOption != null ? toDomain(response.paymentOption) : null;
        if (option != null) {
            paymentOptionStore.add(option);
        }
        return option;
    }

    private static PaymentOption toDomain(TPaymentOption tOption) {
        PaymentOption option = new PaymentOption(tOption.referenceId);
        option.createdAt = DateParser.parseDateTime(tOption.createdAt);
        option.sourceName = tOption.sourceName;
        option.caption = tOption.caption;
        option.expiryDate = DateParser.parseDateTime(tOption.expiryDate);
        // Boolean.TRUE.equals turns a missing (null) flag into false instead of failing on
        // unboxing.
        option.deletable = Boolean.TRUE.equals(tOption.deletable);
        option.editable = Boolean.TRUE.equals(tOption.editable);
        // Only the exact text "PAYMENT_CARD" maps to that category. Any other value, null or
        // lower-case included, becomes OTHER.
        option.category = PaymentOptionCategory.PAYMENT_CARD.name().equals(tOption.category)
                ? PaymentOptionCategory.PAYMENT_CARD : PaymentOptionCategory.OTHER;
        // Keeps the empty-array default when the server sends no providers, so callers can iterate
        // without a null check.
        if (tOption.parkingProviders != null) {
            option.parkingProviders = tOption.parkingProviders;
        }
        return option;
    }
}
