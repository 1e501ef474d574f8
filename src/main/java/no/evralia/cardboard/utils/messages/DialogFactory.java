/*
 * Builds themed alert dialogs for agreements, warnings, errors, sending receipts, adding a payment
 * card and analytics consent. The agreement, warning and error helpers create and show the dialog
 * themselves. The receipt, payment-card and analytics helpers return the configured builder, and
 * the caller shows it. Both agreement dialogs share one path: fill an AgreementMessage, make the
 * terms URL absolute, insert it into an HTML string resource, show the dialog, then make the link
 * tappable.
 */
package no.evralia.cardboard.utils.messages;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URI;

import no.evralia.cardboard.R;

public class DialogFactory {
    public static void showProductPurchaseAgreementDialog(Context context, String termsUrl, DialogInterface.OnClickListener acceptListener) {
        AgreementMessage message = new AgreementMessage();
        message.title = context.getString(R.string.product_purchase_agreement_title);
        message.messageIntro = context.getString(R.string.product_purchase_agreement_message_intro);
        message.termsUrl = termsUrl;
        message.acceptListener = acceptListener;

        showAgreementLinkDialog(context, message);
    }

    public static void showPaymentAgreementDialog(Context context, String termsUrl, DialogInterface.OnClickListener acceptListener) {
        AgreementMessage message = new AgreementMessage();
        message.title = context.getString(R.string.cc_pay_agreement_dialog_title);
        message.messageIntro = context.getString(R.string.cc_pay_agreement_dialog_message_intro);
        message.termsUrl = termsUrl;
        message.acceptListener = acceptListener;

        showAgreementLinkDialog(context, message);
    }

    /**
     * The message TextView is looked up only after show(), because the dialog's views are created
     * then. LinkMovementMethod makes the link built from the HTML respond to taps.
     */
    private static void showAgreementLinkDialog(Context context, AgreementMessage message) {
        AlertDialog alertDialog = createAgreementLinkDialog(context, message);

        alertDialog.show();

        TextView messageTextView = (TextView) alertDialog.findViewById(android.R.id.message);
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Html.fromHtml turns the filled resource into styled text containing a link. Back and outside
     * taps do not dismiss the dialog; Cancel just closes it, and only Accept calls the listener.
     */
    private static AlertDialog createAgreementLinkDialog(Context context, AgreementMessage message) {
        String url = ensureValidAgreementUrl(message.termsUrl);
        String formattedMessage = context.getString(R.string.agreement_dialog_message_html, message.messageIntro, url);

        return new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                .setTitle(message.title)
                .setMessage(Html.fromHtml(formattedMessage))
                .setNegativeButton(context.getString(R.string.cancel), null)
                .setPositiveButton(context.getString(R.string.accept), message.acceptListener)
                .setCancelable(false)
                .create();
    }

    /**
     * Absolute URLs pass through unchanged. A relative one is appended to the fixed base as
     * already-encoded path segments, so "terms/buy" becomes the base followed by "/terms/buy"
     * without re-escaping.
     */
    private static String ensureValidAgreementUrl(String url) {
        if (!isAbsoluteUrl(url)) {
            Uri.Builder builder = Uri.parse("https://terms.example").buildUpon();
            url = builder
                    .appendEncodedPath(url)
                    .build()
                    .toString();
        }

        return url;
    }

    /**
     * Null or empty text counts as relative. URI.create throws IllegalArgumentException for text
     * that is not valid URI syntax, such as a string with spaces, and nothing here catches it.
     */
    private static boolean isAbsoluteUrl(String url) {
        return !TextUtils.isEmpty(url) && URI.create(url).isAbsolute();
    }

    public static void showWarningDialog(Context context, String message, DialogInterface.OnClickListener okListener) {
        AlertDialog alertDialog = createWarningDialog(context, message, okListener);
        alertDialog.show();
    }

    /**
     * The dialog is cancelable and Cancel has no listener, so back, an outside tap or Cancel all
     * just dismiss it. Only OK runs okListener.
     */
    private static AlertDialog createWarningDialog(Context context, String message, DialogInterface.OnClickListener okListener) {
        return new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                .setTitle(context.getString(R.string.warning_title))
                .setMessage(message)
                .setNegativeButton(context.getString(R.string.cancel), null)
                .setPositiveButton(context.getString(R.string.ok), okListener)
                .setCancelable(true)
                .create();
    }

    public static void showErrorDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
        AlertDialog alertDialog = createErrorDialog(context, title, message, okListener);
        alertDialog.show();
    }

    public static void showErrorDialog(Context context, String message, DialogInterface.OnClickListener okListener) {
        AlertDialog alertDialog = createErrorDialog(context, context.getString(R.string.error_title), message, okListener);
        alertDialog.show();
    }

    /**
     * A null or empty title is left unset, so only the message shows. The single Close button is
     * the only way out, because the dialog is not cancelable.
     */
    private static AlertDialog createErrorDialog(Context context, String title, String message, final DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        return builder.setMessage(message)
                .setPositiveButton(context.getString(R.string.close), okListener)
                .setCancelable(false)
                .create();
    }

    public static AlertDialog.Builder showSendReceiptDialog(Context context, EditText editText, DialogInterface.OnClickListener positiveListener) {
        String title = context.getString(R.string.order_history_details_button_send_receipt);
        return createSendReceiptDialog(context, title, editText, positiveListener);
    }

    /**
     * The EditText becomes the dialog content with equal left and right padding, read from a
     * dimension resource in pixels and truncated to int. The empty Cancel listener does nothing
     * itself, because the dialog dismisses on its own when a button is pressed.
     */
    private static AlertDialog.Builder createSendReceiptDialog(Context context, String title, EditText editText, DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);

        int horizontalPadding = (int) context.getResources().getDimension(R.dimen.history_details_vertical_margin);

        builder.setTitle(title)
                .setView(editText, horizontalPadding, 0, horizontalPadding, 0)
                .setPositiveButton(context.getString(R.string.order_history_details_button_send), positiveListener)
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Close dialog
                    }
                })
                .setCancelable(true);

        return builder;
    }

    public static AlertDialog.Builder showAddPaymentCardDialog(Context context, String title, String message, DialogInterface.OnClickListener positiveListener) {
        return createAddPaymentCardDialog(context, title, message, positiveListener);
    }

    /**
     * The caller receives the builder and creates or shows the dialog from it.
     */
    private static AlertDialog.Builder createAddPaymentCardDialog(Context context, String title, String message, DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);

        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.add_payment_card_button_text), positiveListener)
                .setNegativeButton(context.getString(R.string.cancel), null)
                .create();

        return builder;
    }

    public static AlertDialog.Builder showFirebaseLoggingAgreementDialog(Context context, DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener) {
        return createFirebaseLoggingAgreementDialog(context, positiveButtonListener, negativeButtonListener);
    }

    /**
     * Title, message and button labels are passed as resource IDs. The dialog is not cancelable,
     * so the user must accept or deny, and each choice goes to its own listener.
     */
    private static AlertDialog.Builder createFirebaseLoggingAgreementDialog(Context context, DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);

        builder.setTitle(R.string.firebase_analytics_agreement_dialog_title)
                .setMessage(R.string.firebase_analytics_agreement_dialog_message)
                .setPositiveButton(R.string.accept, positiveButtonListener)
                .setNegativeButton(R.string.deny, negativeButtonListener)
                .setCancelable(false)
                .create();

        return builder;
    }
}
