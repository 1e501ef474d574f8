/*
 * Checks that ParkoNotificationManager schedules, replaces and cancels alarms through the
 * AlarmManager that Robolectric shadows. It also checks that a fired alarm's intent, handed to
 * DataUpdateService, posts the expected notification. Alarms are inspected in scheduling order
 * through the shadow's list.
 */
package no.evralia.cardboard.notify;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import no.evralia.cardboard.main.parking.Parking;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.main.payment.store.PaymentOptionStore;
import no.evralia.cardboard.service.DataUpdateService;
import no.evralia.cardboard.utils.date.DateFormatter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParkoNotificationManagerTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final ParkoNotificationManager manager = new ParkoNotificationManager(context);
    /**
     * Taken from the same application the manager uses, so its list holds the manager's alarms.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void cardExpiryReminderComesThirtyDaysBeforeAndShowsTheCard() {
        long expiry = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60);
        PaymentOption card = card("CARD-1", expiry);
        // Stored before scheduling, because the notification below is produced by the service from
        // the alarm's saved intent, not from this object.
        new PaymentOptionStore(context).add(card);

        manager.startCreditCardExpiryNotification(card);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // With expiry 60 days away, the reminder falls at expiry minus 30 days, which is 30 days
        // from now. The second alarm falls at expiry itself.
        assertEquals(expiry - TimeUnit.DAYS.toMillis(30), scheduled.get(0).getTriggerAtMs());
        assertEquals(expiry, scheduled.get(1).getTriggerAtMs());

        // Runs the first alarm's intent through the service, as the system would when the alarm
        // fires.
        Robolectric.buildService(DataUpdateService.class, shadowOf(scheduled.get(0).operation).getSavedIntent())
                .create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Your card VISA expires on " + DateFormatter.getFormattedDate(expiry) + ".",
                shadowOf(shadowOf(notifications).getNotification(NotificationIdGenerator.idForCreditCardNotify(card)))
                        .getContentText());

        manager.stopCreditCardExpiryNotification(card);
        // Stop must clear both earlier alarms. For a card expiring in 10 days the 30-day reminder
        // would lie 20 days in the past, so only one alarm is set.
        manager.startCreditCardExpiryNotification(card("CARD-2", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(10)));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void parkingAlarmsAreReArmedOnExtendAndCancelledOnStop() {
        Parking parking = new Parking("P-NOTIFY-1", "EL12345", "3110");
        parking.setTotalSecondsRemaining(3600L);
        manager.startParkingReminderNotification(parking);
        manager.startParkingEndedNotification(parking);

        // Extending from 3600 to 7200 seconds and starting again must replace both alarms rather
        // than add two more, so the count stays at 2.
        parking.setTotalSecondsRemaining(7200L);
        manager.startParkingReminderNotification(parking);
        manager.startParkingEndedNotification(parking);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // The ended alarm moves to the parking's recomputed end time.
        assertEquals(parking.endDate.getTime(), scheduled.get(1).getTriggerAtMs());

        manager.stopAllNotificationsForParking(parking);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    private static PaymentOption card(String id, long expiry) {
        PaymentOption card = new PaymentOption(id);
        card.sourceName = "VISA";
        card.expiryDate = new Date(expiry);
        return card;
    }
}
