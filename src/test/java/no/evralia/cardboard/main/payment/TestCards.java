package no.evralia.cardboard.main.payment;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.evralia.cardboard.main.payment.comm.PaymentOptionsFacade;
import no.evralia.cardboard.main.payment.store.PaymentMethodStore;

/** Registers payment cards through the app's own facade, doing the browser's part on the stand-in's card page. */
public final class TestCards {
    public static final String VISA_TEST_NUMBER = "4111111111111111";

    /** Registers a card for the logged-in account under its first payment method; the app's store then holds it too. */
    public static PaymentOption register(Context context, String cardNumber, String expiry) throws Exception {
        PaymentOptionsFacade facade = new PaymentOptionsFacade(context);
        String methodId = new PaymentMethodStore(context).getPaymentMethods().get(0).methodId;
        String returnUrl = submitCard(facade.fetchAddPaymentRedirectUrl(methodId), cardNumber, expiry);
        return facade.finalizeAddPaymentOperation(Uri.parse(returnUrl), methodId);
    }

    /** What a browser does with the card page's form: submits it and reads where the answer redirects to. */
    public static String submitCard(String cardPage, String cardNumber, String expiry) throws Exception {
        return fetchRedirect(cardPage.replace("payment/card?", "payment/card/submit?") + "&cardNumber=" + cardNumber
                + "&expiry=" + Uri.encode(expiry));
    }

    public static String fetchRedirect(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            Matcher m = Pattern.compile("url=([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!m.find()) {
                throw new AssertionError("No redirect in the page of " + url);
            }
            return m.group(1);
        }
    }
}
