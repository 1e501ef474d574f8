/*
 * Stores a payment option in a Bundle as a Serializable under one key and reads it back.
 */
package no.evralia.cardboard.main.payment;

import android.os.Bundle;

/**
 * Puts a payment option into and reads it from intent extras.
 */
public class PaymentOptionBundleManager {
    private static final String KEY_PAYMENT_OPTION = "KEY_PAYMENT_OPTION";

    public static Bundle createBundle(PaymentOption paymentOption) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_PAYMENT_OPTION, paymentOption);
        return bundle;
    }

    public static PaymentOption extractPaymentOption(Bundle bundle) {
        // A null bundle or a missing key gives null.
        return bundle != null ? (PaymentOption) bundle.getSerializable(KEY_PAYMENT_OPTION) : null;
    }
}
