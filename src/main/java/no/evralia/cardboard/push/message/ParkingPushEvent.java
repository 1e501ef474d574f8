/*
 * A push event that also names, by id, the parking it concerns.
 */
package no.evralia.cardboard.push.message;

public class ParkingPushEvent extends PushEvent {
    public final String parkingId;

    public ParkingPushEvent(PushMessageType type, String parkingId) {
        super(type);
        this.parkingId = parkingId;
    }
}
