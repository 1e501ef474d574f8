/*
 * A card showing a title and a brand-tinted icon from the product card layout, set from a
 * ProductCardConfig. Its constructors inflate that layout, find the card, title and icon, then
 * tint the icon with the brand filter. Clicks go to the inner card, and setIcon chooses the icon's
 * bottom margin.
 */
package no.evralia.cardboard.main.product.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.home.config.product.ProductCardConfig;
import no.evralia.cardboard.utils.color.BrandColorManager;

public class ProductCardView extends LinearLayout {

    private CardView cardView;
    private TextView titleView;
    private ImageView iconView;

    public ProductCardView(Context context) {
        super(context);
        init(context);
    }

    public ProductCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProductCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflateLayout(context);
        bindViews();
        applyBranding();
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.product_card, this, true);
    }

    private void bindViews() {
        cardView = (CardView) findViewById(R.id.product_card_cardview);
        titleView = (TextView) findViewById(R.id.product_card_title);
        iconView = (ImageView) findViewById(R.id.product_card_icon);
    }

    private void applyBranding() {
        BrandColorManager.applyBrandFilter(iconView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setIcon(int drawableResId) {
        setIcon(drawableResId, false);
    }

    public void setIcon(int drawableResId, boolean alignWithBottom) {
        iconView.setImageResource(drawableResId);
        // A pinned icon gets zero bottom margin; otherwise it gets the dimension resource, which
        // getDimension returns in pixels.
        float marginBottom = alignWithBottom ? 0 : getResources().getDimension(R.dimen.service_card_icon_margin_bottom);
        setIconBottomMargin(marginBottom);
    }

    private void setIconBottomMargin(float margin) {
        // LayoutParams resolves to LinearLayout.LayoutParams, so this cast requires the icon to
        // sit inside a LinearLayout.
        LayoutParams layoutParams = (LayoutParams) iconView.getLayoutParams();
        // Left, top and right margins are kept, and the cast to int truncates the bottom margin,
        // so 12.75 px becomes 12.
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, (int) margin);
        iconView.setLayoutParams(layoutParams);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Clicks are received by the inner card view, not by this outer view.
        cardView.setOnClickListener(onClickListener);
    }

    public void setFromConfig(final ProductCardConfig config) {
        setTitle(config.title);
        setIcon(config.iconResource, config.shouldPinIconToBottom());
        // Without a click action, no listener is set and any listener set earlier remains.
        if (config.clickAction != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    config.clickAction.execute();
                }
            });
        }
    }

}
