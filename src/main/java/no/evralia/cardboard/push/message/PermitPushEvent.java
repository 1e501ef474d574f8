/*
 * A push event that also names, by id, the permit it concerns.
 */
package no.evralia.cardboard.push.message;

public class PermitPushEvent extends PushEvent {
    public final String permitId;

    public PermitPushEvent(PushMessageType type, String permitId) {
        super(type);
        this.permitId = permitId;
    }
}
