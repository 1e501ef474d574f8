package no.evralia.cardboard.main.payment.add;

import android.net.Uri;

/**
 * Told by PaymentWebClient about page loads and about the card registration's return.
 */
public interface WebClientCallback {
    void onPaymentOperationInitialized(Uri uri);
    void onPageStarted();
    void onPageFinished();
}
