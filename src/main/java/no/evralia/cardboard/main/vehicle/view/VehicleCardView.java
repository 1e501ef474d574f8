/*
 * Shows one vehicle as a card. The title is the name and the subtitle the upper-cased registration
 * number, or the number alone is the title when there is no name. The vehicle image is tinted in
 * the vehicle's colour. An action row holds edit and delete buttons whose listeners the caller
 * supplies, and showActionButtons toggles it together with the separator. Plain clicks go to the
 * inner CardView rather than this layout. bindVehicle keeps the vehicle so click handlers can read
 * it back through getVehicle.
 */
package no.evralia.cardboard.main.vehicle.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.vehicle.Vehicle;
import no.evralia.cardboard.view.BorderlessProgressButton;

public class VehicleCardView extends LinearLayout {

    private Vehicle vehicle;
    private CardView cardView;
    private ImageView vehicleView;
    private TextView subTitleView;
    private TextView titleView;
    private View separator;
    private LinearLayout buttonContainer;
    private BorderlessProgressButton editButton;
    private BorderlessProgressButton deleteButton;

    public VehicleCardView(Context context) {
        super(context);
        init(context);
    }

    public VehicleCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VehicleCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflateLayout(context);
        bindViews();
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.vehicle_card, this, true);
    }

    private void bindViews() {
        cardView = (CardView) findViewById(R.id.vehicle_card_cardview);

        titleView = (TextView) findViewById(R.id.vehicle_card_name);
        subTitleView = (TextView) findViewById(R.id.vehicle_card_regnumber);

        vehicleView = (ImageView) findViewById(R.id.vehicle_card_vehicle_image);

        separator = findViewById(R.id.vehicle_card_separator);
        buttonContainer = (LinearLayout) findViewById(R.id.vehicle_card_button_container);
        editButton = (BorderlessProgressButton) findViewById(R.id.vehicle_card_edit_button);
        deleteButton = (BorderlessProgressButton) findViewById(R.id.vehicle_card_delete_button);
    }

    public void bindVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
        if (TextUtils.isEmpty(vehicle.name)) {
            // A null or empty name makes the registration number the title. The subtitle is
            // cleared so text from an earlier bindVehicle call does not remain.
            titleView.setText(vehicle.regNumber.toUpperCase());
            subTitleView.setText("");
        } else {
            titleView.setText(vehicle.name);
            subTitleView.setText(vehicle.regNumber.toUpperCase());
        }

        setVehicleImage(vehicle.rgbHexColor);
    }

    private void setVehicleImage(String hexColor) {
        // parseColor throws IllegalArgumentException if the stored colour string is not a valid
        // hex colour.
        int color = Color.parseColor(hexColor);
        // SRC_ATOP paints the colour only over the image's non-transparent pixels, so the vehicle
        // shape keeps its outline and takes on the vehicle's colour.
        vehicleView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }


    public void showActionButtons(boolean show) {
        separator.setVisibility(show ? VISIBLE : GONE);
        buttonContainer.setVisibility(!show ? GONE : VISIBLE);
    }

    /**
     * The layout and the inner card change together, because the card is the view that actually
     * holds the click listener.
     */
    @Override public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        cardView.setClickable(clickable);
    }

    @Override public void setOnClickListener(View.OnClickListener clickListener) {
        // super is not called, so this layout itself never holds a click listener; only the
        // CardView does.
        cardView.setOnClickListener(clickListener);
    }

    public void setEditOnClickListener(View.OnClickListener clickListener) {
        editButton.setOnClickListener(clickListener);
    }

    public void setDeleteClickListener(View.OnClickListener clickListener) {
        deleteButton.setOnClickListener(clickListener);
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setImageAlpha(float alpha) {
        // Only the vehicle image's transparency changes, not the rest of the card.
        this.vehicleView.setAlpha(alpha);
    }
}
