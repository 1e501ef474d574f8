/*
 * Receives a parking's state change, with both its old and new state.
 */
package no.evralia.cardboard.main.parking.state;

public interface ParkingStateListener {
    void onParkingStateChanged(ParkingState oldState, ParkingState newState);
}
