package no.evralia.cardboard.main.parking.state;

import no.evralia.cardboard.main.parking.Parking;

/**
 * Tells its listener when the state of the parking changes. The first check always reports, with
 * a null old state.
 */
public class ParkingStateManager {
    private final ParkingStateListener listener;
    private Parking parking;
    private ParkingState state;

    public ParkingStateManager(Parking parking, ParkingStateListener listener) {
        this.parking = parking;
        this.listener = listener;
    }

    public void updateParking(Parking parking) {
        this.parking = parking;
    }

    public void checkParkingState() {
        ParkingState newState = findParkingState(parking);
        if (newState != state) {
            ParkingState oldState = state;
            state = newState;
            if (listener != null) {
                listener.onParkingStateChanged(oldState, newState);
            }
        }
    }

    public static ParkingState findParkingState(Parking parking) {
        if (parking.isActive()) {
            return ParkingState.ACTIVE;
        } else if (parking.isStopConfirmed() || parking.isExpiryConfirmed()) {
            return ParkingState.COMPLETED;
        } else if (parking.canExtend()) {
            return ParkingState.AWAITING_COMPLETE;
        }
        return ParkingState.EXPIRED;
    }
}
