/*
 * Backs a RecyclerView of vehicle cards with a list copied from VehicleStore when the adapter is
 * built. Callers change rows through addVehicle, removeVehicle and updateVehicle, which edit the
 * list and send the matching notify call; rows are found by a case-insensitive id search. Each
 * holder wraps one VehicleCardView. Binding wires the card's taps to the VehicleListListener and
 * sets its image alpha from select mode and the store's selected vehicle.
 */
package no.evralia.cardboard.main.vehicle.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.vehicle.Vehicle;
import no.evralia.cardboard.main.vehicle.store.VehicleStore;
import no.evralia.cardboard.main.vehicle.view.VehicleCardView;

public class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.VehicleViewHolder> {

    private static final float UNSELECTED_VEHICLE_IMAGE_ALPHA = 0.3f;
    private static final float SELECTED_VEHICLE_IMAGE_ALPHA = 1.0f;

    private final VehicleListListener vehicleListener;
    private final VehicleStore vehicleStore;
    /**
     * Fixed at construction. When true, the card action buttons are hidden, the card body stays
     * clickable and unselected vehicles are dimmed.
     */
    private final boolean isSelectMode;

    /**
     * Working copy of the stored vehicles; this class never writes its edits back to the store.
     */
    private List<Vehicle> vehicles;

    public VehicleListAdapter(Context context, boolean isSelectMode, VehicleListListener itemListener) {
        this.isSelectMode = isSelectMode;
        this.vehicleListener = itemListener;
        this.vehicleStore = new VehicleStore(context);

        loadVehicles();
    }

    /**
     * Starts from an empty list, so a null result from the store yields zero rows rather than a
     * null list.
     */
    private void loadVehicles() {
        vehicles = new ArrayList<>();
        List<Vehicle> storedVehicles = vehicleStore.getVehicles();
        if (storedVehicles != null) {
            vehicles.addAll(storedVehicles);
        }
    }

    public void addVehicle(int position, Vehicle vehicle) {
        // contains relies on Vehicle.equals; a vehicle already present has its row replaced by id
        // instead of being inserted twice.
        if (!vehicles.contains(vehicle)) {
            vehicles.add(position, vehicle);
            notifyItemInserted(position);
        } else {
            updateVehicle(vehicle);
        }
    }

    public void removeVehicle(Vehicle vehicle) {
        // The index is found by id before removal, because notifyItemRemoved needs the row's old
        // position.
        final int indexOfVehicle = getIndexOfVehicle(vehicle.getId());
        vehicles.remove(vehicle);
        notifyItemRemoved(indexOfVehicle);
    }

    /**
     * Replaces the row whose id matches, ignoring case, and keeps its position; it expects such a
     * row to exist, since the found index is passed straight to remove and add.
     */
    public void updateVehicle(Vehicle vehicle) {
        final int indexOfVehicle = getIndexOfVehicle(vehicle.getId());
        vehicles.remove(indexOfVehicle);
        vehicles.add(indexOfVehicle, vehicle);
        notifyItemChanged(indexOfVehicle);
    }

    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_list_item, parent, false);
        // The card is added to the inflated layout; VehicleViewHolder.bindViews reads it back as
        // child 0 of the view with id card_list_item_card_container.
        final VehicleCardView vehicleCardView = new VehicleCardView(parent.getContext());
        viewGroup.addView(vehicleCardView);
        return new VehicleViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(VehicleViewHolder viewHolder, int position) {
        final Vehicle item = getVehicleItem(position);
        viewHolder.bindVehicle(item);
    }

    private Vehicle getVehicleItem(int position) {
        // Returns null for a position at or past the end instead of throwing.
        return position < vehicles.size() ? vehicles.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    /**
     * Linear scan that returns the first position whose id equals the given one ignoring case, so
     * "AB" matches "ab". It returns -1 for a null or empty id, or when nothing matches.
     */
    private int getIndexOfVehicle(String vehicleUuid) {
        if (!TextUtils.isEmpty(vehicleUuid)) {
            for (int i = 0; i < getItemCount(); i++) {
                Vehicle item = getVehicleItem(i);
                if (item != null && item.getId() != null && item.getId().equalsIgnoreCase(vehicleUuid)) {
                    return i;
                }
            }
        }
        return -1;
    }

    class VehicleViewHolder extends RecyclerView.ViewHolder {

        private VehicleCardView cardView;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View viewGroup) {
            ViewGroup container = (ViewGroup) viewGroup.findViewById(R.id.card_list_item_card_container);
            cardView = (VehicleCardView) container.getChildAt(0);
        }

        /**
         * Runs on every bind, including recycled holders, so the listeners and the alpha are reset
         * for the newly bound vehicle.
         */
        private void bindVehicle(final Vehicle vehicle) {
            cardView.bindVehicle(vehicle);
            cardView.showActionButtons(!isSelectMode);

            setOnClickListeners(vehicle);
            setVehicleImageAlpha(vehicleStore.isSelectedVehicle(vehicle));
        }

        /**
         * Each listener captures the vehicle bound at this moment, so a tap reports the vehicle
         * the card currently shows.
         */
        private void setOnClickListeners(final Vehicle vehicle) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vehicleListener.onVehicleContentClicked(v, vehicle);
                }
            });
            cardView.setEditOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vehicleListener.onVehicleEditClicked(v, vehicle);
                }
            });
            cardView.setDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vehicleListener.onVehicleDeleteClicked(v, vehicle);
                }
            });

            // Outside select mode the card body is made unclickable after its listener is
            // attached; the edit and delete listeners stay set.
            if (!isSelectMode) {
                cardView.setClickable(false);
            }
        }

        // Only dim unselected vehicles while in select mode
        private void setVehicleImageAlpha(boolean isSelectedVehicle) {
            // In select mode a selected vehicle gets alpha 1.0 and every other vehicle 0.3; with
            // select mode off every card gets 1.0.
            if (isSelectedVehicle || !isSelectMode) {
                cardView.setImageAlpha(SELECTED_VEHICLE_IMAGE_ALPHA);
            } else {
                cardView.setImageAlpha(UNSELECTED_VEHICLE_IMAGE_ALPHA);
            }
        }
    }
}
