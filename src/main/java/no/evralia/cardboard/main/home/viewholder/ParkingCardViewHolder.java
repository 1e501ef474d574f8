/*
 * Holds an ActiveParkingCardView and binds it to a ParkingCardConfig, which stores the card's edit
 * state between binds. The parking listener is fixed at creation, while the config listener
 * changes with each bind.
 */
package no.evralia.cardboard.main.home.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import no.evralia.cardboard.main.home.config.parking.ParkingCardConfig;
import no.evralia.cardboard.main.parking.active.ActiveParkingCardView;
import no.evralia.cardboard.main.parking.active.ActiveParkingListener;

public class ParkingCardViewHolder extends RecyclerView.ViewHolder {
    private final ActiveParkingCardView cardView;

    public ParkingCardViewHolder(ViewGroup container, ActiveParkingListener parkingListener) {
        super(container);
        cardView = (ActiveParkingCardView) container.getChildAt(0);
        // Set once per holder, so every parking this holder later shows reports to the same
        // listener.
        cardView.setParkingListener(parkingListener);
    }

    /**
     * The config keeps the card's edit state. A pending push event is handled by this bind only.
     */
    public void bindParkingConfig(ParkingCardConfig config) {
        // Set before binding, so edit changes made during or after the bind land in the config now
        // shown, not in one recycled away.
        cardView.setConfigChangeListener(config);
        cardView.bindFromConfig(config);
        // Cleared after the bind so a later rebind does not handle the same push event again.
        config.pendingPushEvent = null;
    }
}
