package no.evralia.cardboard.main.home.config.parking;

import no.evralia.cardboard.main.parking.Parking;

/**
 * Told by a parking card when its edit state changes, so the state survives a rebind.
 */
public interface ParkingCardConfigChangeListener {
    void onEditModeParkingChanged(Parking editModeParking);

    void onEditModeChanged(boolean editMode);
}
