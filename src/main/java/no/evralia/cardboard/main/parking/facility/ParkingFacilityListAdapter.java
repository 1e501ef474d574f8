/*
 * Shows parking facilities as RecyclerView rows, each with a name, a subtitle and an optional
 * distance from a location, and passes row or distance taps to a ParkingFacilityListListener.
 * setParkingFacilities copies the incoming list, sorts it by distance from the location held at
 * that moment, and falls back to name order if that sort throws. It then refreshes every row. So
 * setLocation should be called before setParkingFacilities: a location set later changes only the
 * distance text of rows bound afterwards, not their order.
 */
package no.evralia.cardboard.main.parking.facility;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.evralia.cardboard.R;

public class ParkingFacilityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ParkingFacilityListListener facilityListListener;
    /**
     * Starts empty and is replaced by a fresh copy on each setParkingFacilities call, so it is not
     * null in the shown code.
     */
    private List<ParkingFacility> parkingFacilities;
    /**
     * Reference point for both the sort and the distance text. It may be null, and then every row
     * hides its distance.
     */
    private Location location;

    public ParkingFacilityListAdapter(Context context, ParkingFacilityListListener facilityListListener) {
        this.context = context;
        this.facilityListListener = facilityListListener;
        this.parkingFacilities = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.parking_facility_list_item, parent, false);
        return new ParkingFacilityViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ParkingFacilityViewHolder) {
            ParkingFacilityViewHolder facilityViewHolder = (ParkingFacilityViewHolder) holder;
            // getParkingFacility yields null for positions outside the list, and
            // bindParkingFacility reads fields directly, so the position must be below
            // getItemCount.
            ParkingFacility facility = getParkingFacility(position);
            facilityViewHolder.bindParkingFacility(facility);
        }
    }

    private void sortResults() {

        try{
            // Sorts in place. Any exception thrown while sorting by distance, whatever its cause,
            // switches to the name sort instead.
            Collections.sort(parkingFacilities, new ParkingFacilityComparator(ParkingFacilityComparator.ParkingFacilityCompareMethod.DISTANCE, location));
        }catch(Exception ex){
            // Fall back to sorting by name when sorting by distance fails.
            Collections.sort(parkingFacilities, new ParkingFacilityComparator(ParkingFacilityComparator.ParkingFacilityCompareMethod.NAME));
        }
    }

    public void setParkingFacilities(List<ParkingFacility> facilities) {
        // Copies the caller's list so that the in-place sort and later changes by the caller don't
        // affect each other. A null argument throws here.
        List<ParkingFacility> facilitiesCopy = new ArrayList<>();
        for (ParkingFacility facility : facilities) {
            facilitiesCopy.add(facility);
        }

        parkingFacilities = facilitiesCopy;

        sortResults();

        // Rebinds every row, since the sort can move any item.
        notifyDataSetChanged();
    }

    private ParkingFacility getParkingFacility(int listPosition) {
        return listPosition >= 0 && listPosition < parkingFacilities.size() ? parkingFacilities.get(listPosition) : null;
    }

    @Override
    public int getItemCount() {
        return parkingFacilities.size();
    }

    public boolean isEmpty() {
        return getItemCount() <= 0;
    }

    /**
     * Gives the same result as isEmpty in the shown code, because the list field is never set to
     * null.
     */
    public boolean facilityListEmpty() {
        return parkingFacilitiesIsEmpty();
    }

    private boolean parkingFacilitiesIsEmpty() {
        return parkingFacilities == null || parkingFacilities.isEmpty();
    }

    /**
     * Only stores the value. Nothing is re-sorted or redrawn until the next setParkingFacilities
     * call or row rebind.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * The ViewHolder responsible for an individual list item view
     */
    private class ParkingFacilityViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout containerLayout;
        private ImageView selectedIconView;
        private TextView titleView;
        private TextView subTitleView;
        private TextView distanceView;

        /**
         * Runs once for each created row. It finds the child views, sets the start margin of both
         * text views, and hides the icon, which no binding step shows again.
         */
        public ParkingFacilityViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);

            setContainerMargin(titleView);
            setContainerMargin(subTitleView);

            hideSelectedIconView(selectedIconView);
        }

        private void bindViews(View view) {
            containerLayout = (RelativeLayout) view.findViewById(R.id.parking_facility_list_item_container);
            selectedIconView = (ImageView) view.findViewById(R.id.parking_facility_list_item_icon);
            titleView = (TextView) view.findViewById(R.id.parking_facility_list_item_title);
            subTitleView = (TextView) view.findViewById(R.id.parking_facility_list_item_subtitle);
            distanceView = (TextView) view.findViewById(R.id.parking_facility_distance_text);
        }

        private void setContainerMargin(TextView textView) {
            // The cast requires the text views' parent in the row layout to be a LinearLayout.
            // getDimension returns pixels as a float, which is truncated to int here.
            LinearLayout.LayoutParams newLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            newLayoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.list_item_text_margin_start);
            textView.setLayoutParams(newLayoutParams);
        }

        private void hideSelectedIconView(ImageView selectedIconView) {
            selectedIconView.setVisibility(View.GONE);
        }

        private void bindParkingFacility(ParkingFacility parkingFacility) {
            populateContent(parkingFacility);
            setOnClickListeners(parkingFacility);
        }

        private void populateContent(ParkingFacility parkingFacility) {

            setTitle(parkingFacility);
            setSubtitle(parkingFacility);

            setDistance(parkingFacility);
        }

        private void setTitle(ParkingFacility parkingFacility) {
            titleView.setText(parkingFacility.name);
        }

        private void setSubtitle(ParkingFacility parkingFacility) {
            if(parkingFacility.availability != null)
            {
                // Availability takes precedence over address. A facility with both shows the
                // availability string, with the count inserted as text.
                subTitleView.setText(String.format(context.getString(R.string.parking_facility_availabilty_info_sub_title), String.valueOf(parkingFacility.availability)));
            }
            else if(parkingFacility.address != null)
            {
                subTitleView.setText(parkingFacility.address);
            }
            else
            {
                subTitleView.setText("");
            }

            int subtitleVisibility = TextUtils.isEmpty(String.valueOf(parkingFacility.availability)) ? View.GONE : View.VISIBLE;

            subTitleView.setVisibility(subtitleVisibility);
        }

        private void setDistance(ParkingFacility parkingFacility) {
            if (parkingFacility != null) {
                if (shouldShowDistance(parkingFacility)) {
                    // Both checks require coordinates, so inside this branch the visibility is
                    // always VISIBLE. The text itself may still be empty when asReadableDistance
                    // rejects the values.
                    int distanceVisibility = canShowDistance(parkingFacility) ? View.VISIBLE : View.GONE;
                    distanceView.setText(getReadableDrivingDistance(parkingFacility));
                    distanceView.setVisibility(distanceVisibility);
                } else {
                    // A recycled row would otherwise keep the distance of the facility it showed.
                    distanceView.setVisibility(View.GONE);
                }
            }
        }

        private boolean shouldShowDistance(ParkingFacility parkingFacility) {
            return parkingFacility.hasLocationData() && location != null;
        }

        private String getReadableDrivingDistance(ParkingFacility parkingFacility) {
            // location is non-null here because shouldShowDistance checked it before this call.
            float distance = parkingFacility.getDistanceTo(location);

            return asReadableDistance(distance, parkingFacility);
        }

        private String asReadableDistance(float distance, ParkingFacility facility) {

            // Ignore non-positive distance or coordinates.
            boolean hasValidLocationValue = (facility.lat > 0) && (facility.lon > 0);

            if ((distance > 0) && hasValidLocationValue) {
                double displayedDistance;
                String format;
                // Rounds to 5 m below 250 m and to 50 m below 1 km, then switches to kilometres
                // with one decimal. For example, 137 m gives 5 × round(27.4) = 135 m, 612 m gives
                // 50 × round(12.24) = 600 m, and 2360 m gives 2.4 km, using the default locale's
                // decimal separator.
                if (distance < 250f) {
                    displayedDistance = 5L * Math.round(distance / 5d);
                    format = "%1.0f m";
                } else if (distance < 1000f) {
                    displayedDistance = 50L * Math.round(distance / 50d);
                    format = "%1.0f m";
                } else {
                    displayedDistance = distance / 1000d;
                    format = "%1.1f km";
                }
                return String.format(format, displayedDistance);
            } else {
                return "";
            }
        }

        private boolean canShowDistance(ParkingFacility parkingFacility) {
            return parkingFacility.hasLocationData();
        }

        /**
         * Both the whole row and the distance text report the facility captured at bind time. Each
         * rebind replaces both listeners, so a recycled row never reports its previous facility.
         */
        private void setOnClickListeners(final ParkingFacility facility) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    facilityListListener.onParkingFacilityItemClicked(facility);
                }
            });

            distanceView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    facilityListListener.onParkingFacilityItemClicked(facility);
                }
            });
        }
    }
}
