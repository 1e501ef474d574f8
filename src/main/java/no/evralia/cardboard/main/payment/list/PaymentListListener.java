package no.evralia.cardboard.main.payment.list;

import android.view.View;

import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.view.BorderlessProgressButton;

/**
 * Card callbacks from the payment list adapters.
 */
public interface PaymentListListener {
    void onPaymentContentClicked(View v, PaymentOption paymentOption);
    void onPaymentDeleteClicked(BorderlessProgressButton deleteButton, PaymentOption paymentOption);
}
