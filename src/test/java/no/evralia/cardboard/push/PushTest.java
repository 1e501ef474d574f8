/*
 * Feeds push data maps to ParkoMessagingService as the Firebase messaging intent, then checks what
 * follows. That covers the stored parking's state, posted notifications, and the package-local
 * broadcast that PushEventBroadcaster sends. A separate test calls PushMessageFactory.buildFromMap
 * directly to pin down how the type, id and body keys are parsed.
 */
package no.evralia.cardboard.push;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.evralia.cardboard.main.parking.Parking;
import no.evralia.cardboard.main.parking.store.ParkingStore;
import no.evralia.cardboard.push.broadcast.PushEventBroadcaster;
import no.evralia.cardboard.push.broadcast.PushEventBundleManager;
import no.evralia.cardboard.push.message.ParkingPushEvent;
import no.evralia.cardboard.push.message.PermitPushEvent;
import no.evralia.cardboard.push.message.PushMessage;
import no.evralia.cardboard.push.message.PushMessageFactory;
import no.evralia.cardboard.push.message.PushMessageType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void stopMessageMarksTheParkingStoppedNotifiesAndBroadcasts() {
        Parking parking = new Parking("P-PUSH-1", "EL12345", "3110");
        parking.setTotalSecondsRemaining(3600L);
        // The parking must be stored first, so that the stop message, which carries only its id,
        // has a record to mark.
        new ParkingStore().addOrUpdate(parking);

        // Type "102" with the x-parkingId key is the stop message.
        deliver(message("102", "x-parkingId", "P-PUSH-1", "Your parking was stopped"));

        assertTrue(new ParkingStore().findParking("P-PUSH-1").isStopConfirmed());
        assertEquals("Your parking was stopped", shadowOf(notificationManager().getActiveNotifications()[0]
                .getNotification()).getContentText());
        List<Intent> broadcasts = shadowOf(context).getBroadcastIntents();
        // Only the last broadcast is checked, since others may have been sent earlier in the same
        // test.
        Intent broadcast = broadcasts.get(broadcasts.size() - 1);
        assertEquals(PushEventBroadcaster.ACTION_PUSH_EVENT, broadcast.getAction());
        // The broadcast is limited to the app's own package.
        assertEquals(context.getPackageName(), broadcast.getPackage());
        ParkingPushEvent event = (ParkingPushEvent) PushEventBundleManager.extractEvent(broadcast.getExtras());
        assertEquals(PushMessageType.PARKING_STOPPED, event.type);
        assertEquals("P-PUSH-1", event.parkingId);
    }

    @Test
    public void inFrontOnlyShowAlwaysMessagesNotify() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, "no.evralia.cardboard.main.MainActivity");
        // Faking MainActivity as the top task makes the app count as being in front.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        deliver(message("301", null, null, "Your payment is failing"));
        deliver(message("201", "x-permitId", "PERMIT-1", "Your permit was created"));
        // While the app is in front, the failing-payment and permit-created messages post nothing.
        assertEquals(0, notificationManager().getActiveNotifications().length);

        // Type "1" still notifies while the app is in front.
        deliver(message("1", null, null, "Hello"));
        assertEquals(1, notificationManager().getActiveNotifications().length);
    }

    @Test
    public void messageTypesAreParsedFromTheMap() {
        // A stop type without the x-parkingId key yields a message with no event.
        assertNull(PushMessageFactory.buildFromMap(message("102", null, null, "no id")).pushEvent);
        PushMessage permit = PushMessageFactory.buildFromMap(message("203", "x-permitId", "PERMIT-2", null));
        assertEquals("PERMIT-2", ((PermitPushEvent) permit.pushEvent).permitId);
        // A leading space in the type does not give the stop event; the value parses as
        // MESSAGE_SHOW_WHEN_BACKGROUND instead.
        assertEquals(PushMessageType.MESSAGE_SHOW_WHEN_BACKGROUND,
                PushMessageFactory.buildFromMap(message(" 102", null, null, "text")).pushEvent.type);
        // An unknown type yields no message at all.
        assertNull(PushMessageFactory.buildFromMap(message("999", null, null, null)));
    }

    private void deliver(Map<String, String> data) {
        // Each entry becomes a string extra on the action that FirebaseMessagingService handles.
        // create plus startCommand then runs the service as the platform would, so the map reaches
        // the service's message handling.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        Robolectric.buildService(ParkoMessagingService.class, intent).create().startCommand(0, 1);
    }

    /**
     * The subject is always "Parko". The id and body are added only when non-null, so tests can
     * build messages that lack them.
     */
    private static Map<String, String> message(String type, String idKey, String id, String body) {
        Map<String, String> data = new HashMap<>();
        data.put(PushMessageFactory.KEY_TYPE, type);
        data.put(PushMessageFactory.KEY_SUBJECT, "Parko");
        if (idKey != null) {
            data.put(idKey, id);
        }
        if (body != null) {
            data.put(PushMessageFactory.KEY_BODY, body);
        }
        return data;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
