/*
 * Turns each incoming push data message into a PushMessage and passes it to a PushMessageHandler
 * created with this service.
 */
package no.evralia.cardboard.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import no.evralia.cardboard.push.message.PushMessage;
import no.evralia.cardboard.push.message.PushMessageFactory;
import no.evralia.cardboard.push.message.PushMessageHandler;

/**
 * Receives the push data messages and hands them to the app's push handling.
 */
public class ParkoMessagingService extends FirebaseMessagingService {
    private PushMessageHandler pushMessageHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // One handler per service instance, made once here and reused for every message.
        pushMessageHandler = new PushMessageHandler(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data map is read. Messages the factory cannot build come back null and are
        // dropped below.
        PushMessage pushMessage = PushMessageFactory.buildFromMap(remoteMessage.getData());
        if (pushMessage != null) {
            pushMessageHandler.handlePushMessage(pushMessage);
        }
    }
}
