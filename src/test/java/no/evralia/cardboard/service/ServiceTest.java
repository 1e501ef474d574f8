/*
 * Covers two background services: BootReceiver restoring alarms for parkings left running, and
 * DataUpdateService refreshing data while the app is in front. Parkings are saved directly in
 * ParkingStore with a remaining time and a stop flag. Alarms are read from the shadowed
 * AlarmManager, broadcasts and started services from the shadowed application, and leftover work
 * from the main looper.
 */
package no.evralia.cardboard.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import no.evralia.cardboard.TestAccounts;
import no.evralia.cardboard.main.parking.Parking;
import no.evralia.cardboard.main.parking.store.ParkingStore;
import no.evralia.cardboard.notify.NotificationIdGenerator;
import no.evralia.cardboard.notify.ParkoNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void bootRestoresTheAlarmsOfActiveParkingsAndTheEndAlarmShowsItsNotification() {
        // Only P-BOOT-1 is timed and still running. P-BOOT-2 has no remaining time and P-BOOT-3 is
        // stopped.
        Parking timed = store(new Parking("P-BOOT-1", "EL12345", "3110"), 3600L, false);
        store(new Parking("P-BOOT-2", "EL12346", "3110"), null, false);
        store(new Parking("P-BOOT-3", "EL12347", "3110"), 600L, true);

        new BootReceiver().onReceive(context, new Intent(BootReceiver.BOOT_COMPLETED));

        // The boot starts the status notification service for the single running timed parking,
        // named by its id.
        Intent status = shadowOf(context).getNextStartedService();
        assertEquals(DataUpdateService.ACTION_SHOW_STATUS_NOTIFICATION, status.getAction());
        assertEquals("P-BOOT-1", status.getStringExtra(DataUpdateService.EXTRA_SHOW_STATUS_NOTIFICATION));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Two alarms in all, both for P-BOOT-1: a reminder 5 minutes before its end and one at the
        // end. The other two parkings therefore get none.
        assertEquals(2, scheduled.size());
        long end = new ParkingStore().findParking("P-BOOT-1").endDate.getTime();
        assertEquals(end - TimeUnit.MINUTES.toMillis(5), scheduled.get(0).getTriggerAtMs());
        assertEquals(end, scheduled.get(1).getTriggerAtMs());

        // Firing the end alarm's intent through the service posts the expired notification under
        // the parking's ended id.
        Intent ended = shadowOf(scheduled.get(1).operation).getSavedIntent();
        Robolectric.buildService(DataUpdateService.class, ended).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Your parking has expired. ", shadowOf(shadowOf(notifications)
                .getNotification(NotificationIdGenerator.idForParkingEndedNotify(timed))).getContentText());

        // A stop after the boot cancels the alarms that the boot set.
        new ParkoNotificationManager(context).stopAllNotificationsForParking(timed);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void startActionRefreshesWhileTheAppIsInFrontUntilTheServiceIsDestroyed() throws Exception {
        TestAccounts.logIn("+4790000042");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, "no.evralia.cardboard.main.MainActivity");
        // Faking MainActivity as the top task makes the app count as being in front.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        Intent start = new Intent(context, DataUpdateService.class).setAction(DataUpdateService.ACTION_START_SELF_FOREGROUND);
        ServiceController<DataUpdateService> service = Robolectric.buildService(DataUpdateService.class, start).create().startCommand(0, 1);
        // Runs the main-thread tasks that the start scheduled within the first 1.1 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);

        List<String> expected = new ArrayList<>();
        Collections.addAll(expected, DataUpdateService.ACTION_ACTIVE_PARKING_UPDATED,
                DataUpdateService.ACTION_PRODUCTS_UPDATED, DataUpdateService.ACTION_PERMITS_UPDATED);
        // Waits in real time, polling up to 100 times every 50 ms (5 seconds in all), until all
        // three update broadcasts have been seen.
        for (int i = 0; i < 100 && !broadcastActions().containsAll(expected); i++) {
            Thread.sleep(50);
        }
        assertTrue(broadcastActions().containsAll(expected));

        // Destroyed by the system rather than by the stop action: no countdown is left running.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // ZERO here means the main looper holds no pending task after the destroy.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    private List<String> broadcastActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /**
     * Takes a boxed Long so that a parking can be saved with no remaining time, as P-BOOT-2 is.
     */
    private static Parking store(Parking parking, Long secondsRemaining, boolean stopped) {
        parking.setTotalSecondsRemaining(secondsRemaining);
        parking.setStopConfirmed(stopped);
        new ParkingStore().addOrUpdate(parking);
        return parking;
    }
}
