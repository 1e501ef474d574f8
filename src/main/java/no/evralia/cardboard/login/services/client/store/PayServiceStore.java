/*
 * Saves and restores a PayService through the shared client-service preferences. It stores a
 * presence flag and the agreement URL there and hands the payment methods to PaymentMethodStore.
 */
package no.evralia.cardboard.login.services.client.store;

import android.content.Context;
import android.support.annotation.NonNull;

import no.evralia.cardboard.login.services.client.ClientService;
import no.evralia.cardboard.login.services.client.PayService;
import no.evralia.cardboard.main.payment.store.PaymentMethodStore;

/**
 * Keeps the agreement URL and a flag that a pay service exists; its payment methods go to the
 * PaymentMethodStore, where the payment screens read them.
 */
public class PayServiceStore extends ClientServiceStore {

    private static final String KEY_PAY_SERVICE = "KEY_PAY_SERVICE";
    private static final String KEY_AGREEMENT_URL = "KEY_AGREEMENT_URL";

    public PayServiceStore(@NonNull Context context) {
        super(context);
    }

    @Override
    public void save(ClientService clientService) {
        // Because of the cast, this store must only be given a PayService or null.
        PayService payService = (PayService) clientService;
        // Saving null writes false and removes the URL, and the PaymentMethodStore is left as it
        // was.
        sharedPrefs.edit()
                .putBoolean(KEY_PAY_SERVICE, payService != null)
                .putString(KEY_AGREEMENT_URL, payService != null ? payService.agreementUrl : null)
                .apply();
        if (payService != null) {
            new PaymentMethodStore(context).savePaymentMethods(payService.paymentMethods);
        }
    }

    @Override
    public ClientService get() {
        PayService payService = null;
        // The flag, not the URL, decides presence, so a pay service saved with a null URL still
        // comes back.
        if (sharedPrefs.getBoolean(KEY_PAY_SERVICE, false)) {
            payService = new PayService();
            payService.agreementUrl = sharedPrefs.getString(KEY_AGREEMENT_URL, null);
            // Replaces the list the new PayService starts with by the methods kept in
            // PaymentMethodStore.
            payService.paymentMethods = new PaymentMethodStore(context).getPaymentMethods();
        }
        return payService;
    }
}
