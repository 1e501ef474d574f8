/*
 * Base push event, holding only the message type fixed at construction.
 */
package no.evralia.cardboard.push.message;

public class PushEvent {
    public final PushMessageType type;

    public PushEvent(PushMessageType type) {
        this.type = type;
    }
}
