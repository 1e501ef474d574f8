package no.evralia.cardboard.push.message;

/**
 * One push data message: its texts and the event it carries (null when a parking or permit type
 * came without its id).
 */
public class PushMessage {
    public final String subject;
    public final String body;
    public final PushEvent pushEvent;

    public PushMessage(String subject, String body, PushEvent pushEvent) {
        this.subject = subject;
        this.body = body;
        this.pushEvent = pushEvent;
    }
}
