/*
 * A list row for one product variant, with a radio button, a scope title, a price subtitle, an
 * availability line and an expandable description. The checked state lives only in the radio
 * button. Tapping the row checks it and notifies the listener, but only if it was not already
 * checked, so the listener sees only changes made by the user. Calls to setChecked or toggle from
 * code animate the description open or closed without notifying anyone. The description section is
 * open only while the row is checked and has description text.
 */
package no.evralia.cardboard.main.product.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.parking.start.price.CurrencyDecimalMode;
import no.evralia.cardboard.main.parking.start.price.CurrencyFormatter;
import no.evralia.cardboard.main.product.permit.ProductVariant;
import no.evralia.cardboard.utils.ViewCollapser;

public class CheckableProductVariantLayout extends LinearLayout implements Checkable {

    private ViewGroup rootLayout;
    private RadioButton radioButton;
    private TextView titleView;
    private TextView subtitleView;
    private LinearLayout expandableLayout;
    private TextView expandableText;
    private TextView availabilityView;
    private ProductVariant productVariant;
    private OnCheckedChangeListener checkedChangeListener;

    public interface OnCheckedChangeListener {
        public void onCheckedChanged(CheckableProductVariantLayout layout);
    }

    public CheckableProductVariantLayout(Context context) {
        super(context);
        init(context);
    }

    public CheckableProductVariantLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CheckableProductVariantLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating must come before bindViews, and bindViews before the click listener, because
        // each step uses views the one before it creates or finds.
        inflateLayout(context);
        bindViews();
        setRootClickListener();
    }

    private void setRootClickListener() {
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row that is already checked changes nothing, so a radio row cannot be
                // unchecked by tapping it.
                if (!isChecked()) {
                    setChecked(true);
                    fireCheckedChangeEvent();
                }
            }
        });
    }

    private void inflateLayout(Context context) {
        // Attaching to this view puts the inflated row inside this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.checkable_product_variant, this, true);
    }

    private void bindViews() {
        rootLayout = (ViewGroup) findViewById(R.id.variant_radio_button_root_layout);
        radioButton = (RadioButton) findViewById(R.id.checkable_product_variant_radio_button);
        titleView = (TextView) findViewById(R.id.checkable_product_variant_title);
        subtitleView = (TextView) findViewById(R.id.checkable_product_variant_subtitle);
        availabilityView = (TextView) findViewById(R.id.checkable_product_variant_expandable_text_availability);
        expandableLayout = (LinearLayout) findViewById(R.id.checkable_product_variant_expandable_container);
        expandableText = (TextView) findViewById(R.id.checkable_product_variant_expandable_text);
    }

    public void bindProduct(ProductVariant productVariant, boolean initiallyChecked) {
        this.productVariant = productVariant;
        // Sets the radio button directly instead of calling setChecked, so binding does not start
        // an animated expand.
        radioButton.setChecked(initiallyChecked);
        updateContent();
    }

    private void updateContent() {
        updateVariantScope();
        updateVariantPrice();
        updateVariantDescription();
        updateVariantAvailability();
        // The first expand state is deferred with post, so it runs later on the UI thread's queue
        // and without animation.
        post(new Runnable() {
            @Override
            public void run() {
                updateExpandState(false);
            }
        });
    }

    private void updateVariantScope() {
        titleView.setText(productVariant.scope);
        titleView.setVisibility(!TextUtils.isEmpty(productVariant.scope) ? VISIBLE : GONE);
    }

    private void updateVariantPrice() {
        // Example: priceCents 12550 gives 125.5, formatted in precise decimal mode; a price of
        // zero or less hides the subtitle and leaves its text unchanged.
        if (productVariant.priceCents > 0) {
            Double price = (double) productVariant.priceCents / 100;
            String priceText = new CurrencyFormatter().format(price, CurrencyDecimalMode.PRECISE);
            subtitleView.setText(priceText);
        }
        subtitleView.setVisibility(productVariant.priceCents > 0 ? VISIBLE : GONE);
    }

    private void updateVariantDescription() {
        // A null description leaves the text as it was, which on a new row is empty, so canExpand
        // then returns false.
        if (productVariant.description != null) {
            expandableText.setText(productVariant.description);
        }
    }

    private void updateVariantAvailability() {
        if (productVariant.availability != null) {
            // Availability is a nullable number: null leaves the view untouched, 0 shows the
            // not-available text, 1 uses the singular format, and any other value, such as 5, uses
            // the plural format with that number.
            String availabilityString = String.valueOf(productVariant.availability);
            switch (productVariant.availability) {
                case 0:
                    availabilityView.setText(getContext().getString(R.string.product_purchase_not_available));
                    break;
                case 1:
                    availabilityView.setText(String.format(getContext().getString(R.string.product_purchase_availability_singular), availabilityString));
                    break;
                default:
                    availabilityView.setText(String.format(getContext().getString(R.string.product_purchase_availability_plural), availabilityString));
                    break;
            }
        }
    }

    private void updateExpandState(boolean withAnimation) {
        if (isChecked() && canExpand()) {
            ViewCollapser.expand(expandableLayout, null, withAnimation);
        } else {
            ViewCollapser.collapse(expandableLayout, null, withAnimation);
        }
    }

    private boolean canExpand() {
        // Expansion depends on the text actually shown, not on the variant, so any text already in
        // the view counts.
        return !TextUtils.isEmpty(expandableText.getText());
    }

    @Override
    public void setChecked(boolean checked) {
        // Also animates the description open or closed, but does not notify the listener.
        radioButton.setChecked(checked);
        updateExpandState(true);
    }

    @Override
    public boolean isChecked() {
        return radioButton.isChecked();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    public void setCheckedChangeListener(CheckableProductVariantLayout.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    private void fireCheckedChangeEvent() {
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this);
        }
    }
}
