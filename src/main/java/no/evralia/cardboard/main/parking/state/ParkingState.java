package no.evralia.cardboard.main.parking.state;

/**
 * ACTIVE: running. AWAITING_COMPLETE: its time is up, not yet confirmed by the server, and it can
 * still be extended. EXPIRED: its time is up, not confirmed, and it can no longer be extended.
 * COMPLETED: the server confirmed its stop or expiry.
 */
public enum ParkingState {
    ACTIVE, AWAITING_COMPLETE, EXPIRED, COMPLETED
}
