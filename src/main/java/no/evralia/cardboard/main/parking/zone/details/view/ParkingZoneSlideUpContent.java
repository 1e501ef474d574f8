/*
 * A compound view that inflates the zone detail layout into itself and shows one zone at a time.
 * init looks up the child views once. bindParkingZone fills them and hides rows that would be
 * empty, and the listener setters wire the zone id header and the select button to the host. Each
 * info row is a ParkingZoneSlideUpElement whose title and icon are fixed in init and whose content
 * changes per zone.
 */
package no.evralia.cardboard.main.parking.zone.details.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.parking.zone.ParkingZone;
import no.evralia.cardboard.view.BorderlessProgressButton;

/**
 * Detail panel of one zone: its id and name, price and other information, and a select button.
 */
public class ParkingZoneSlideUpContent extends LinearLayout {
    private ImageView dragHandleView;
    private TextView zoneIdView;
    private TextView zoneNameView;
    private ParkingZoneSlideUpElement priceInfoElement;
    private ParkingZoneSlideUpElement otherInfoElement;
    private BorderlessProgressButton selectButton;

    public ParkingZoneSlideUpContent(Context context) {
        super(context);
        init(context);
    }

    public ParkingZoneSlideUpContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors end here. The inflated layout must hold views with these ids and types,
     * because the casts and the setTitle and setIcon calls below depend on them.
     */
    private void init(Context context) {
        // attachToRoot true makes this LinearLayout the parent of the inflated views.
        LayoutInflater.from(context).inflate(R.layout.parking_zone_slide_up, this, true);
        dragHandleView = (ImageView) findViewById(R.id.parking_zone_slide_up_drag_handle);
        zoneIdView = (TextView) findViewById(R.id.parking_zone_slide_up_zone_id);
        zoneNameView = (TextView) findViewById(R.id.parking_zone_slide_up_zone_name);
        priceInfoElement = (ParkingZoneSlideUpElement) findViewById(R.id.parking_zone_slide_up_price_info_element);
        otherInfoElement = (ParkingZoneSlideUpElement) findViewById(R.id.parking_zone_slide_up_other_info_element);
        selectButton = (BorderlessProgressButton) findViewById(R.id.parking_zone_slide_up_select_button);
        priceInfoElement.setTitle(context.getString(R.string.parking_zone_price_info_title));
        priceInfoElement.setIcon(R.drawable.ic_attach_money_black_24dp);
        otherInfoElement.setTitle(context.getString(R.string.parking_zone_other_info_title));
        otherInfoElement.setIcon(R.drawable.ic_info_outline_black_24dp);
    }

    /**
     * A null zone leaves the panel as it was.
     */
    public void bindParkingZone(ParkingZone zone) {
        if (zone != null) {
            zoneIdView.setText(zone.displayId);
            zoneNameView.setText(zone.name);
            // The name is hidden when it is empty or would repeat the id; for example, displayId
            // "A1" with name "A1" shows only the id.
            zoneNameView.setVisibility(TextUtils.isEmpty(zone.name) || zone.name.equals(zone.displayId) ? GONE : VISIBLE);
            bindElement(priceInfoElement, zone.priceInformation);
            bindElement(otherInfoElement, zone.otherInformation);
        }
    }

    /**
     * Empty or null content hides the whole row, icon and title included, though the text is still
     * set on it.
     */
    private void bindElement(ParkingZoneSlideUpElement element, String content) {
        element.setContent(content);
        element.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
    }

    /**
     * Only the zone id text gets the listener; the name view is not clickable through it.
     */
    public void setOnHeaderClickListener(OnClickListener onHeaderClickListener) {
        zoneIdView.setOnClickListener(onHeaderClickListener);
    }

    public void setSelectClickListener(OnClickListener onClickListener) {
        selectButton.setOnClickListener(onClickListener);
    }

    /**
     * INVISIBLE keeps the handle's space so the layout does not shift.
     */
    public void setDragHandleVisible(boolean isVisible) {
        dragHandleView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }
}
