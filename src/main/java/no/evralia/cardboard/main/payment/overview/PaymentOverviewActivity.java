package no.evralia.cardboard.main.payment.overview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import no.evralia.cardboard.firebaseanalytics.FbAnalytics;
import no.evralia.cardboard.main.payment.PaymentListActivity;
import no.evralia.cardboard.main.payment.PaymentOption;

/**
 * The account's payment options, to delete, with an "add" entry per payment method still offered.
 */
public class PaymentOverviewActivity extends PaymentListActivity {

    public static Intent createLaunchIntent(Context context) {
        return new Intent(context, PaymentOverviewActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FbAnalytics.logShowPaymentMethods(this);
    }

    @Override
    protected boolean isSelectMode() {
        return false;
    }

    @Override
    protected void onPaymentOptionAdded(int position, PaymentOption paymentOption) {
        layoutManager.scrollToPositionWithOffset(position, 0);
    }
}
