/*
 * A card with a title, content text and a BorderlessProgressButton, inflated from a layout and
 * bound by id at construction. setFromConfig fills it from an InfoCardConfig, wiring the button
 * only when the config has both button text and an action, and sets whether the card body reacts
 * to clicks.
 */
package no.evralia.cardboard.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.home.config.InfoCardConfig;

public class InfoCardView extends LinearLayout {
    private TextView titleView;
    private TextView contentView;
    private BorderlessProgressButton actionButton;
    private CardView cardView;

    public InfoCardView(Context context) {
        super(context);
        init(context);
    }

    public InfoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InfoCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflateLayout(context);
        bindViews();
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.info_card, this, true);
    }

    private void bindViews() {
        cardView = findViewById(R.id.info_card_cardview);
        titleView = findViewById(R.id.info_card_title);
        contentView = findViewById(R.id.info_card_content);
        actionButton = findViewById(R.id.info_card_action_button);
    }

    public void setTitle(String text) {
        this.titleView.setText(text);
    }

    public void setContentText(String contentText) {
        contentView.setText(contentText);
    }

    /**
     * The listener reaches BorderlessProgressButton, which hands it on to its inner button.
     */
    public void setAction(String title, OnClickListener onClickListener) {
        actionButton.setText(title);
        actionButton.setOnClickListener(onClickListener);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        cardView.setClickable(clickable);
    }

    /**
     * When the config has no button text or no action, the button keeps whatever text and listener
     * it had before, for example from an earlier setFromConfig call. The click runs
     * config.buttonAction at the time of the click. Clickable is set from bodyClickable in every
     * case.
     */
    public void setFromConfig(final InfoCardConfig config) {
        setTitle(config.title);
        setContentText(config.content);
        if (!TextUtils.isEmpty(config.buttonText) && config.buttonAction != null) {
            setAction(config.buttonText, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    config.buttonAction.execute();
                }
            });
        }

        setClickable(config.bodyClickable);
    }
}
