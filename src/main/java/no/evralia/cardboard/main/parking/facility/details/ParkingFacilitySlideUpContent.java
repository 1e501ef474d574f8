/*
 * Slide-up panel that shows one parking facility's details. Every constructor inflates the
 * slide-up layout into this LinearLayout and binds the child views, so they exist before any
 * public method runs. bindParkingFacility fills the name, address, general info, price and
 * availability sections from the facility. The host wires clicks on the name and the select button
 * and toggles the drag handle.
 */
package no.evralia.cardboard.main.parking.facility.details;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.parking.facility.ParkingFacility;
import no.evralia.cardboard.main.parking.zone.details.view.ParkingZoneSlideUpElement;
import no.evralia.cardboard.view.BorderlessProgressButton;

public class ParkingFacilitySlideUpContent extends LinearLayout {

    private TextView facilityNameView;
    private TextView facilityAddressView;
    private ParkingZoneSlideUpElement generalInfoElement;
    private ParkingZoneSlideUpElement availableSlotsElement;
    private ParkingZoneSlideUpElement priceInfoElement;
    private BorderlessProgressButton navigateButton;
    private ImageView dragHandleView;
    private ParkingFacility parkingFacility;

    public ParkingFacilitySlideUpContent(Context context) {
        super(context);
        init(context);
    }

    public ParkingFacilitySlideUpContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ParkingFacilitySlideUpContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflateLayout(context);
        bindViews();
    }

    private void inflateLayout(Context context) {
        // attachToRoot is true, so the inflated children are added directly under this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.parking_facility_slide_up, this, true);
    }

    private void bindViews() {
        dragHandleView = (ImageView) findViewById(R.id.parking_facility_slide_up_drag_handle);
        facilityNameView = (TextView) findViewById(R.id.parking_facility_slide_up_facility_name);
        facilityAddressView = (TextView) findViewById(R.id.parking_facility_sub_title);
        generalInfoElement = (ParkingZoneSlideUpElement) findViewById(R.id.parking_facility_slide_up_general_info_element);
        availableSlotsElement = (ParkingZoneSlideUpElement) findViewById(R.id.parking_facility_slide_up_avaiable_slots_element);
        priceInfoElement = (ParkingZoneSlideUpElement) findViewById(R.id.parking_facility_slide_up_price_info_element);
        navigateButton = (BorderlessProgressButton) findViewById(R.id.parking_facility_slide_up_select_button);
    }

    /**
     * A null facility is stored, but the views keep showing the previous facility's content.
     */
    public void bindParkingFacility(ParkingFacility parkingFacility) {
        this.parkingFacility = parkingFacility;
        if (this.parkingFacility != null) {
            updateViewContent();
        }
    }


    /**
     * Each update reads the stored parkingFacility, so it must be set and non-null before this
     * runs.
     */
    private void updateViewContent() {
        updateFacilityNameView();
        updateFacilityAddressView();
        updateGeneralInfoView();
        updatePriceInfoView();
        updateAvailableSlotsView();
    }

    private void updateFacilityNameView() {
        facilityNameView.setText(parkingFacility.name);
    }

    private void updateFacilityAddressView() {
        facilityAddressView.setText(parkingFacility.address);
    }


    private void updateGeneralInfoView() {
        // The general info section is hidden when the description is null or empty, and filled and
        // shown otherwise.
        if (!TextUtils.isEmpty(parkingFacility.description)) {
            generalInfoElement.setTitle(getContext().getString(R.string.parking_facility_general_info_title));
            generalInfoElement.setContent(parkingFacility.description);
            generalInfoElement.setIcon(R.drawable.ic_info_outline_black_24dp);
            generalInfoElement.setVisibility(VISIBLE);
        } else {
            generalInfoElement.setVisibility(GONE);
        }
    }

    /**
     * Availability is shown whenever it is non-null, including zero.
     */
    private void updateAvailableSlotsView() {
        if (canShowParkingSlotsAvailability()) {
            availableSlotsElement.setTitle(getContext().getString(R.string.parking_facility_availability_info_title));
            availableSlotsElement.setIcon(R.drawable.ic_menu_vehicles);
            availableSlotsElement.setVisibility(VISIBLE);
            // The Integer is converted with String.valueOf, so 0 shows as "0".
            availableSlotsElement.setContent(String.valueOf(parkingFacility.availability));
        } else {
            availableSlotsElement.setVisibility(GONE);
        }
    }

    private boolean canShowParkingSlotsAvailability() {
        return parkingFacility.availability != null;
    }

    /**
     * The price section's visibility is never changed here. It always gets a title and icon, and
     * falls back to a default string when priceInformation is null or empty.
     */
    private void updatePriceInfoView() {
        priceInfoElement.setTitle(getContext().getString(R.string.parking_zone_price_info_title));
        if (!TextUtils.isEmpty(parkingFacility.priceInformation)) {
            priceInfoElement.setContent(parkingFacility.priceInformation);
        } else {
            priceInfoElement.setContent(getContext().getString(R.string.parking_facility_avilability_info_default));
        }
        priceInfoElement.setIcon(R.drawable.ic_attach_money_black_24dp);
    }

    public void setOnHeaderClickListener(OnClickListener onHeaderClickListener) {
        this.facilityNameView.setOnClickListener(onHeaderClickListener);
    }

    public void setSelectClickListener(OnClickListener onClickListener) {
        this.navigateButton.setOnClickListener(onClickListener);
    }

    public void setDragHandleVisible(boolean isVisible) {
        // INVISIBLE keeps the handle's space, so the layout does not shift when it is hidden.
        this.dragHandleView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

}
