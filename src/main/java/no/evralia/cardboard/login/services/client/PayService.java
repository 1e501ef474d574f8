/*
 * Payment client service carrying an agreement URL and a list of payment methods.
 * shouldDisplayAgreement combines the URL with the acceptance that AgreementAcceptStore reports
 * for it to decide whether the agreement still has to be shown.
 */
package no.evralia.cardboard.login.services.client;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.login.services.client.store.AgreementAcceptStore;
import no.evralia.cardboard.main.payment.PaymentMethod;

public class PayService extends ClientService {

    public String agreementUrl;
    public List<PaymentMethod> paymentMethods = new ArrayList<>();

    public PayService() {
        super(ClientServiceType.PAY);
    }

    public boolean shouldDisplayAgreement(Context context) {
        // True only when the URL is non-empty and not yet accepted; an empty or null agreementUrl
        // gives false whatever the store reports.
        return !isAgreementAccepted(context) && !TextUtils.isEmpty(agreementUrl);
    }

    private boolean isAgreementAccepted(Context context) {
        AgreementAcceptStore acceptStore = new AgreementAcceptStore(context);
        return acceptStore.isAgreementAccepted(agreementUrl);
    }
}
