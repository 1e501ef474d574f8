/*
 * Turns parking, payment card and push events into Android notifications and exact alarms. Start
 * methods schedule PendingIntents for DataUpdateService at a computed time. Stop methods look up
 * the same PendingIntent by request code and intent, cancel the alarm, then remove any posted
 * notification with that id. The build methods return notifications without posting them, and
 * showNotification posts one under a given id. A notification id also serves as the alarm request
 * code, so an alarm and the notification it leads to share one number.
 */
package no.evralia.cardboard.notify;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import no.evralia.cardboard.R;
import no.evralia.cardboard.StartupActivity;
import no.evralia.cardboard.main.parking.Parking;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.push.message.PushMessage;
import no.evralia.cardboard.push.message.PushMessageType;
import no.evralia.cardboard.service.DataUpdateService;
import no.evralia.cardboard.utils.date.DateFormatter;

/**
 * Builds and posts the app's notifications, and sets the alarms that make DataUpdateService show
 * the parking reminder, the parking ended and the card expiry notifications on time. Alarms use
 * the ids of NotificationIdGenerator as request codes and no immutable flag, as BootReceiver does,
 * so either can cancel them.
 */
public class ParkoNotificationManager {
    /**
     * Every notification from createBuilder goes to this one channel, which the constructor
     * registers on Android O and later.
     */
    private static final String CHANNEL_ID = "parko";
    /**
     * The reminder fires this many minutes before the parking ends, so an end at 14:00 gives an
     * alarm at 13:55.
     */
    private static final long REMINDER_MINUTES_BEFORE_END = 5;
    /**
     * Lead time for the card reminder: an expiry on 31 March gives a reminder alarm on 1 March.
     */
    private static final long REMINDER_DAYS_BEFORE_CARD_EXPIRY = 30;

    private final Context context;
    private final NotificationManager notificationManager;
    private final AlarmManager alarmManager;

    public ParkoNotificationManager(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Channels exist only from Android O, and older versions ignore the channel id given to
        // the builder. Creating a channel that already exists with the same values does nothing,
        // so each new instance can repeat it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    // *** Parking *** //

    /**
     * A parking without an end date (ongoing) has no status notification, reminder or end alarm.
     */
    public void startParkingNotification(Parking parking) {
        if (parking.endDate != null) {
            // Runs at once, unlike the reminder and ended notifications, which wait for an alarm.
            context.startService(DataUpdateService.createStatusNotificationIntent(context, parking));
        }
    }

    public void startParkingReminderNotification(Parking parking) {
        if (parking.endDate != null) {
            // No check that this time is still ahead. AlarmManager fires an alarm set in the past
            // right away, so a parking with under five minutes left gets its reminder at once.
            long time = parking.endDate.getTime() - TimeUnit.MINUTES.toMillis(REMINDER_MINUTES_BEFORE_END);
            setAlarm(DataUpdateService.createReminderIntent(context, parking), time,
                    NotificationIdGenerator.idForParkingReminderNotify(parking));
        }
    }

    public void startParkingEndedNotification(Parking parking) {
        if (parking.endDate != null) {
            // Fires exactly at the end time. The ended notification's id is also the request code,
            // so stopParkingEndedNotification can find this alarm.
            setAlarm(DataUpdateService.createParkingStoppedIntent(context, parking), parking.endDate.getTime(),
                    NotificationIdGenerator.idForParkingEndedNotify(parking));
        }
    }

    public void stopParkingStartedNotification(Parking parking) {
        // Only removes a posted notification, because no alarm is set under this id.
        cancelNotification(NotificationIdGenerator.idForParkingStartedNotify(parking));
    }

    public void stopParkingReminderNotification(Parking parking) {
        int id = NotificationIdGenerator.idForParkingReminderNotify(parking);
        // The intent must match the one given to setAlarm in action, data and component for the
        // lookup to find the alarm. Extras take no part in that match.
        cancelAlarm(DataUpdateService.createReminderIntent(context, parking), id);
        // Also removes a reminder that is already shown, since the alarm and the notification
        // share this id.
        cancelNotification(id);
    }

    public void stopParkingEndedNotification(Parking parking) {
        int id = NotificationIdGenerator.idForParkingEndedNotify(parking);
        cancelAlarm(DataUpdateService.createParkingStoppedIntent(context, parking), id);
        cancelNotification(id);
    }

    public void stopAllNotificationsForParking(Parking parking) {
        // Steps for things never scheduled or posted do nothing, because cancelAlarm skips missing
        // PendingIntents and cancel ignores unknown ids.
        stopParkingStartedNotification(parking);
        stopParkingReminderNotification(parking);
        stopParkingEndedNotification(parking);
    }

    public Notification buildStatusNotification(String title, String text, long endTimeMillis, String bigText) {
        return createBuilder(title, text, bigText)
                .setWhen(endTimeMillis)
                .setShowWhen(true)
                .setOngoing(true)
                .build();
    }

    /**
     * Needs parking.endDate to be set, because it supplies both the time in the text and the shown
     * time.
     */
    public Notification buildReminderNotification(String title, Parking parking) {
        String text = context.getString(R.string.notification_parking_reminder,
                DateFormatter.getFormattedTime(parking.endDate.getTime()));
        return createBuilder(title, text, null)
                .setWhen(parking.endDate.getTime())
                .setShowWhen(true)
                .setAutoCancel(true)
                .build();
    }

    public Notification buildParkingEndedNotification(String title, String text, long endTimeMillis, String bigText) {
        return createBuilder(title, text, bigText)
                .setWhen(endTimeMillis)
                .setShowWhen(true)
                .setAutoCancel(true)
                .build();
    }

    // *** Payment cards *** //

    /**
     * Sets a reminder alarm REMINDER_DAYS_BEFORE_CARD_EXPIRY days before the card expires, while
     * that moment is still ahead, and an alarm at the expiry that removes the reminder.
     */
    public void startCreditCardExpiryNotification(PaymentOption paymentOption) {
        // A card without an expiry date gets no alarms.
        if (paymentOption.expiryDate == null) {
            return;
        }
        long expiry = paymentOption.expiryDate.getTime();
        long reminder = expiry - TimeUnit.DAYS.toMillis(REMINDER_DAYS_BEFORE_CARD_EXPIRY);
        // A card expiring in 10 days has its reminder time 20 days in the past, so only the expiry
        // alarm below is set.
        if (reminder > System.currentTimeMillis()) {
            setAlarm(DataUpdateService.createCreditCardReminderIntent(context, paymentOption), reminder,
                    NotificationIdGenerator.idForCreditCardNotify(paymentOption));
        }
        // An already expired card gets no alarm at all. The two checks read the clock separately.
        if (expiry > System.currentTimeMillis()) {
            setAlarm(DataUpdateService.createCreditCardExpiryIntent(context, paymentOption), expiry,
                    NotificationIdGenerator.idForCreditCardExpired(paymentOption));
        }
    }

    public void removeCreditCardExpiryListener(PaymentOption paymentOption) {
        // Cancels the reminder alarm and removes a shown reminder; the expiry alarm stays set.
        int id = NotificationIdGenerator.idForCreditCardNotify(paymentOption);
        cancelAlarm(DataUpdateService.createCreditCardReminderIntent(context, paymentOption), id);
        cancelNotification(id);
    }

    public void stopCreditCardExpiryNotification(PaymentOption paymentOption) {
        removeCreditCardExpiryListener(paymentOption);
        // The expiry alarm has its own id, so it is cancelled here separately. No notification is
        // cancelled under that id.
        cancelAlarm(DataUpdateService.createCreditCardExpiryIntent(context, paymentOption),
                NotificationIdGenerator.idForCreditCardExpired(paymentOption));
    }

    public Notification buildCreditCardReminderNotification(String title, String text) {
        // Has no when time and no big text; auto-cancel removes it on tap.
        return createBuilder(title, text, null).setAutoCancel(true).build();
    }

    // *** Push *** //

    public void showPushMessageNotification(PushMessage pushMessage, PushMessageType type) {
        // A null or empty subject falls back to the app name.
        String title = TextUtils.isEmpty(pushMessage.subject) ? context.getString(R.string.app_name) : pushMessage.subject;
        // The body is passed as big text too, so long bodies can expand. A null body leaves the
        // plain style.
        Notification notification = createBuilder(title, pushMessage.body, pushMessage.body).setAutoCancel(true).build();
        // The id depends only on the message type, so a new push of the same type replaces the one
        // already shown.
        showNotification(NotificationIdGenerator.idForPushMessage(type), notification);
    }

    // *** Posting *** //

    public void showNotification(int id, Notification notification) {
        // Posting under an id that is already shown replaces that notification.
        notificationManager.notify(id, notification);
    }

    public void cancelNotification(int id) {
        notificationManager.cancel(id);
    }

    private NotificationCompat.Builder createBuilder(String title, String text, String bigText) {
        Intent launchIntent = new Intent(context, StartupActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // that opens StartupActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent);
        // Without big text the notification shows only its single-line text.
        if (bigText != null) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
        }
        return builder;
    }

    private void setAlarm(Intent intent, long triggerAtMillis, int requestCode) {
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras, and
        // setExact then replaces any alarm already set for it. Calling a start method twice
        // therefore leaves one alarm, at the newer time.
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm is due.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }

    private void cancelAlarm(Intent intent, int requestCode) {
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent itself removes it, so a later FLAG_NO_CREATE lookup
            // finds nothing.
            pendingIntent.cancel();
        }
    }
}
