package no.evralia.cardboard.main.payment.add;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Passes page loads on to the callback. A navigation to RETURN_URL, where the card page sends the
 * browser when the registration is done, is stopped and handed to the callback instead.
 */
public class PaymentWebClient extends WebViewClient {
    /**
     * Sent to the server as the registration's return URL; no other page starts with it.
     */
    public static final String RETURN_URL = "parko-payment://return";

    private WebClientCallback callback;

    public PaymentWebClient(WebClientCallback callback) {
        this.callback = callback;
    }

    public void setCallback(WebClientCallback callback) {
        this.callback = callback;
    }

    public void removeCallback() {
        callback = null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || !url.startsWith(RETURN_URL)) {
            return false;
        }
        if (callback != null) {
            callback.onPaymentOperationInitialized(Uri.parse(url));
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (callback != null) {
            callback.onPageStarted();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (callback != null) {
            callback.onPageFinished();
        }
    }
}
