package no.evralia.cardboard.main.home.config.parking;

import no.evralia.cardboard.main.home.config.CardViewListConfig;
import no.evralia.cardboard.main.parking.Parking;
import no.evralia.cardboard.push.message.ParkingPushEvent;

/**
 * One card per parking: configs of the same parking id are equal, so a new one replaces the old.
 * It also keeps the card's edit state and a push event the card has yet to handle.
 */
public class ParkingCardConfig extends CardViewListConfig implements ParkingCardConfigChangeListener {
    public final Parking parking;
    public boolean editMode;
    public Parking editModeParking;
    public ParkingPushEvent pendingPushEvent;

    public ParkingCardConfig(Parking parking) {
        this.parking = parking;
    }

    @Override
    public void onEditModeParkingChanged(Parking editModeParking) {
        this.editModeParking = editModeParking;
    }

    @Override
    public void onEditModeChanged(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ParkingCardConfig && parking.parkingId.equals(((ParkingCardConfig) o).parking.parkingId);
    }

    @Override
    public int hashCode() {
        return parking.parkingId.hashCode();
    }
}
