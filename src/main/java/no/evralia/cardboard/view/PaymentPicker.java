/*
 * The constructor inflates the picker layout into this view, finds its text view and shows the
 * option taken from PaymentOptionStore. setSelectedPayment replaces both the option held and the
 * text shown. Callers read the choice through getSelectedPayment and hasValidPaymentOption; the
 * second is true exactly when an option is held.
 */
package no.evralia.cardboard.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.main.payment.store.PaymentOptionStore;

/**
 * Shows the payment option a form will be paid with: the stored selection, else the first stored
 * option, until another one is set.
 */
public class PaymentPicker extends LinearLayout {
    private TextView selectedPaymentView;
    private PaymentOption selectedPayment;

    public PaymentPicker(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.payment_picker, this, true);
        selectedPaymentView = findViewById(R.id.payment_picker_selected);
        setSelectedPayment(getStoredPayment(new PaymentOptionStore(context)));
    }

    /**
     * The stored selection comes first, then the first stored option. An empty list with no
     * selection gives null, which shows no text and leaves the picker invalid.
     */
    private PaymentOption getStoredPayment(PaymentOptionStore store) {
        PaymentOption payment = store.getSelectedPaymentOption();
        if (payment == null) {
            List<PaymentOption> options = store.getPaymentOptions();
            payment = options.isEmpty() ? null : options.get(0);
        }
        return payment;
    }

    public void setSelectedPayment(PaymentOption paymentOption) {
        selectedPayment = paymentOption;
        String text = null;
        if (paymentOption != null) {
            // The caption is shown when it has text; an empty or null caption shows the source
            // name instead.
            text = TextUtils.isEmpty(paymentOption.caption) ? paymentOption.sourceName : paymentOption.caption;
        }
        selectedPaymentView.setText(text);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The inner text view gets the same listener, so a tap on it runs the caller's listener
        // even if that view takes the touch itself.
        super.setOnClickListener(l);
        selectedPaymentView.setOnClickListener(l);
    }

    public boolean hasValidPaymentOption() {
        return selectedPayment != null;
    }

    public PaymentOption getSelectedPayment() {
        return selectedPayment;
    }
}
