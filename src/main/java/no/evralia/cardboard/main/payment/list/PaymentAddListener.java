package no.evralia.cardboard.main.payment.list;

import android.view.View;

import no.evralia.cardboard.main.payment.PaymentMethod;

/**
 * Called when an "add" placeholder for a payment method is tapped.
 */
public interface PaymentAddListener {
    void onAddPaymentClicked(View v, PaymentMethod paymentMethod);
}
