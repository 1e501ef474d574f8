/*
 * Reschedules parking and payment-card notifications after the device boots, since alarms set with
 * AlarmManager do not survive a reboot. On the boot action it reads active parkings and payment
 * options from local stores into its two lists, then walks them. Each parking with an end date
 * gets a status notification started at once through DataUpdateService, plus two exact wake-up
 * alarms that start the same service later: one five minutes before the end and one at the end.
 * Each payment option is handed to the notification manager, which handles card expiry from there.
 */
package no.evralia.cardboard.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.glt.aquarius_http.exception.RequestExecutorException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import no.evralia.cardboard.main.parking.Parking;
import no.evralia.cardboard.main.parking.comm.ParkingFacade;
import no.evralia.cardboard.main.parking.store.ParkingStore;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.main.payment.store.PaymentOptionStore;
import no.evralia.cardboard.notify.NotificationIdGenerator;
import no.evralia.cardboard.notify.ParkoNotificationManager;

public class BootReceiver extends BroadcastReceiver {

    public static final String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    ParkingFacade parkingFacade;
    /**
     * Both lists start empty and are replaced only when a store returns entries, so the loops in
     * startNotificationService never meet null from this class.
     */
    private List<Parking> activeParkings = new ArrayList<>();
    private List<PaymentOption> paymentOptions = new ArrayList<>();
    /**
     * Set at the start of every onReceive, before any helper that uses it runs.
     */
    private Context context;
    ParkoNotificationManager manager;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        parkingFacade = new ParkingFacade(context);
        manager = new ParkoNotificationManager(context);
        // Other actions only create the facade and manager and schedule nothing.
        if (BOOT_COMPLETED.equals(intent.getAction())) {
            try {
                loadActiveParkingsFromStore();
                loadPaymentOptionsFromStore();
            } catch (RequestExecutorException e) {
                e.printStackTrace();
            }
            startNotificationService();
        }
    }

    private void loadActiveParkingsFromStore() throws RequestExecutorException {
        // The store is queried twice; the second result is the one kept, and the empty default
        // list stays when the first query returns none.
        int activeCount = new ParkingStore().getActiveParkings().size();
        if (activeCount > 0) {
            activeParkings = new ParkingStore().getActiveParkings();
        }
    }

    private void loadPaymentOptionsFromStore() {
        PaymentOptionStore optionsStore = new PaymentOptionStore(context);
        int optionCount = optionsStore.getPaymentOptions().size();
        if (optionCount > 0) {
            paymentOptions = optionsStore.getPaymentOptions();
        }
    }

    private void startNotificationService() {
        Intent startIntent = new Intent(context, DataUpdateService.class);
        if (activeParkings.size() > 0) {
            for (Parking parking : activeParkings) {
                // An ongoing parking has no end date to show or to set alarms for.
                if (parking.endDate != null) {
                    startStatusNotification(startIntent, parking);
                    startParkingReminderService(startIntent, parking);
                    beginParkingEndedNotification(startIntent, parking);
                }
            }
        }
        if (paymentOptions.size() > 0) {
            for (PaymentOption option : paymentOptions) {
                startCreditCardReminderNotification(option);
            }
        }
    }

    private void startCreditCardReminderNotification(PaymentOption option) {
        manager.startCreditCardExpiryNotification(option);
    }

    private void startStatusNotification(Intent intent, Parking parking) {
        Intent statusIntent = DataUpdateService.createStatusNotificationIntent(context, parking);
        context.startService(statusIntent);
    }

    private void startParkingReminderService(Intent intent, Parking parking) {
        Intent reminderIntent = DataUpdateService.createReminderIntent(context, parking);

        // Per-parking request codes keep each parking's alarm in its own PendingIntent, because
        // extras are ignored when the system matches PendingIntents.
        int requestCode = NotificationIdGenerator.idForParkingReminderNotify(parking);
        long reminderTime = notificationTime(parking.endDate.getTime());

        setAlarm(reminderIntent, reminderTime, requestCode);
    }

    private void beginParkingEndedNotification(Intent intent, Parking parking) {
        Intent endedIntent = DataUpdateService.createParkingStoppedIntent(context, parking);

        int requestCode = NotificationIdGenerator.idForParkingEndedNotify(parking);

        setAlarm(endedIntent, parking.endDate.getTime(), requestCode);
    }

    private void setAlarm(Intent intent, long triggerAtMillis, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Setting an alarm with a PendingIntent that matches an existing one replaces that alarm
        // rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, 0);

        // From KitKat on, set() may be delayed and batched by the system, so setExact is used
        // there to fire on time; RTC_WAKEUP takes wall-clock millis and wakes the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }

    /**
     * Example: an end at 12:00:00 gives 11:55:00, that is endDate minus 300000 ms. An end less
     * than five minutes away yields a past time, which AlarmManager delivers straight away.
     */
    private long notificationTime(long endDate) {
        long minutesBeforeExpiry = 5;
        return endDate - TimeUnit.MINUTES.toMillis(minutesBeforeExpiry);
    }

}
