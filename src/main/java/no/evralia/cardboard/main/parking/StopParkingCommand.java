package no.evralia.cardboard.main.parking;

/**
 * Stops one of the count view's timers.
 */
public interface StopParkingCommand {
    void execute();
}
