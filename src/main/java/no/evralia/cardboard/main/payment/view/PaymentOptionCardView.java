/*
 * Card widget that shows one payment option: caption, formatted expiry date, provider name, an
 * icon chosen by category, and an optional delete button row. Every constructor inflates the card
 * layout into this LinearLayout and then caches its child views. bindPaymentOption fills in the
 * content, while showActionButtons, setClickable, setOnClickListener and setDeleteClickListener
 * let the list adapter control the actions. Click handling goes to the inner CardView, not to this
 * outer layout.
 */
package no.evralia.cardboard.main.payment.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.main.payment.PaymentOptionCategory;
import no.evralia.cardboard.utils.color.BrandColorManager;
import no.evralia.cardboard.utils.date.DateFormatter;
import no.evralia.cardboard.view.BorderlessProgressButton;

public class PaymentOptionCardView extends LinearLayout {

    private CardView cardView;
    private TextView captionView;
    private TextView expiryDateView;
    private TextView providerNameView;
    private ImageView chipImageView;
    private View separator;
    private LinearLayout buttonContainer;
    private BorderlessProgressButton deleteButton;


    public PaymentOptionCardView(Context context) {
        super(context);
        init(context);
    }

    public PaymentOptionCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PaymentOptionCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflation must run first, because bindViews looks for its views among the children it adds.
     */
    private void init(Context context) {
        inflateLayout(context);
        bindViews();
    }

    private void inflateLayout(Context context) {
        // attachToRoot true puts the layout's views directly under this LinearLayout, so
        // findViewById on this view reaches them.
        LayoutInflater.from(context).inflate(R.layout.payment_card, this, true);
    }

    private void bindViews() {
        cardView = (CardView) findViewById(R.id.payment_card_cardview);
        captionView = (TextView) findViewById(R.id.payment_card_caption_view);
        expiryDateView = (TextView) findViewById(R.id.payment_card_expiry_date_view);
        providerNameView = (TextView) findViewById(R.id.payment_card_provider);
        chipImageView = (ImageView) findViewById(R.id.payment_card_chip_image_view);
        separator = findViewById(R.id.payment_card_separator);
        buttonContainer = (LinearLayout) findViewById(R.id.payment_card_button_container);
        deleteButton = (BorderlessProgressButton) findViewById(R.id.payment_card_delete_button);
    }

    /**
     * Each field's visibility is set again on every call, so a recycled card hides fields the new
     * option lacks; for example, a null caption hides the caption view.
     */
    public void bindPaymentOption(PaymentOption paymentOption) {
        final String formattedExpiryDate = DateFormatter.toPaymentExpiryDisplayFormat(paymentOption.expiryDate);
        setTextVisible(captionView, paymentOption.caption);
        setTextVisible(expiryDateView, formattedExpiryDate);
        setTextVisible(providerNameView, paymentOption.sourceName);
        setAppropriateIconForOption(paymentOption.category);
    }

    /**
     * Any category other than PAYMENT_CARD, null included, gets the generic icon. The brand filter
     * is applied after the drawable is set, on every call.
     */
    private void setAppropriateIconForOption(PaymentOptionCategory category) {
        if (category == PaymentOptionCategory.PAYMENT_CARD) {
            chipImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_payment_chip_brand));
        } else {
            chipImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_payment_other_brand));
        }
        applyBranding();
    }

    private void applyBranding() {
        BrandColorManager.applyBrandFilter(chipImageView);
    }

    private void setTextVisible(TextView textView, String text) {
        textView.setText(text);
        // Null or empty text gives GONE, so the view takes up no space.
        textView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * The separator, the button container and the delete button always switch together.
     */
    public void showActionButtons(boolean shouldShow) {
        separator.setVisibility(shouldShow ? VISIBLE : GONE);
        buttonContainer.setVisibility(shouldShow ? VISIBLE : GONE);
        deleteButton.setVisibility(shouldShow ? VISIBLE : GONE);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        cardView.setClickable(clickable);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The outer layout itself never gets a listener, so taps register on the inner card, which
        // Android makes clickable when a listener is set.
        cardView.setOnClickListener(l);
    }

    public void setDeleteClickListener(OnClickListener l) {
        deleteButton.setOnClickListener(l);
    }

    /**
     * Exposed so that callers can act on the button itself; the adapter passes it to
     * onPaymentDeleteClicked.
     */
    public BorderlessProgressButton getDeleteButton() {
        return deleteButton;
    }
}
