/*
 * A compound row view that inflates its layout into itself and keeps the icon, title and content
 * views for the setters. The owning panel sets the title and icon once and the content per zone,
 * and each setter writes straight to its child view.
 */
package no.evralia.cardboard.main.parking.zone.details.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.evralia.cardboard.R;

/**
 * One row of a detail panel: an icon, a title and its content.
 */
public class ParkingZoneSlideUpElement extends LinearLayout {
    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;

    public ParkingZoneSlideUpElement(Context context) {
        super(context);
        init(context);
    }

    public ParkingZoneSlideUpElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Shared by both constructors. The layout must contain all three ids, since the setters use
     * the fields without null checks.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.parking_zone_slide_up_element, this, true);
        iconView = (ImageView) findViewById(R.id.parking_zone_slide_up_element_icon);
        titleView = (TextView) findViewById(R.id.parking_zone_slide_up_element_title);
        contentView = (TextView) findViewById(R.id.parking_zone_slide_up_element_content);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setIcon(int iconResId) {
        iconView.setImageResource(iconResId);
    }
}
