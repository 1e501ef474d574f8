/*
 * Runs as a started service that shows parking and payment-card notifications on request and keeps
 * three background refresh loops going. Callers build intents with the static factory methods,
 * each setting an action and an id extra; onStartCommand routes each action to one handler, which
 * looks the parking or payment option up again in its store by that id. The start action launches
 * three CountDownTimers, for active parkings, products and permits, which restart themselves when
 * they finish and, on each one-second tick, may run an AsyncTask fetch. Each fetch that completes
 * without an exception sends a broadcast under its ACTION_*_UPDATED string, and the stop action or
 * onDestroy ends the loops.
 */
package no.evralia.cardboard.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.NonNull;

import com.glt.aquarius_http.exception.RequestExecutorException;

import java.util.concurrent.TimeUnit;

import no.evralia.cardboard.R;
import no.evralia.cardboard.login.services.client.ParkingFeatureService;
import no.evralia.cardboard.login.services.client.store.ParkingFeatureStore;
import no.evralia.cardboard.main.parking.Parking;
import no.evralia.cardboard.main.parking.active.ActiveParkingRefreshTimer;
import no.evralia.cardboard.main.parking.comm.ParkingFacade;
import no.evralia.cardboard.main.parking.store.ParkingStore;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.main.payment.store.PaymentOptionStore;
import no.evralia.cardboard.main.product.ProductRefreshTimer;
import no.evralia.cardboard.main.product.comm.PermitRefreshTimer;
import no.evralia.cardboard.main.product.comm.ProductFacade;
import no.evralia.cardboard.notify.NotificationIdGenerator;
import no.evralia.cardboard.notify.ParkoNotificationManager;
import no.evralia.cardboard.utils.ParkoActivityManager;
import no.evralia.cardboard.utils.ParkoLog;
import no.evralia.cardboard.utils.date.DateFormatter;

/*
    The DataUpdateService provides:

    1. Refresh of Active parkings.
    2. Refresh of Available products.
    3. Fetching of user permits.
    4. Showing status, reminder, parking ended and credit card notifications.
*/
public class DataUpdateService extends Service {

    /**
     * Status and parking-ended intents both carry the parking id under this key, so
     * showParkingStoppedNotification reads it from here as well.
     */
    public static final String EXTRA_SHOW_STATUS_NOTIFICATION = "EXTRA_SHOW_STATUS_NOTIFICATION";
    public static final String ACTION_SHOW_STATUS_NOTIFICATION = "no.evralia.parko.bluepark.ACTION_SHOW_STATUS_NOTIFICATION";
    public static final String ACTION_SHOW_PARKING_ENDED_NOTIFICATION = "no.evralia.parko.bluepark.ACTION_SHOW_PARKING_ENDED_NOTIFICATION";
    public static final String EXTRA_SHOW_REMINDER_NOTIFICATION = "EXTRA_SHOW_REMINDER_NOTIFICATION";
    public static final String ACTION_SHOW_REMINDER_NOTIFICATION = "no.evralia.parko.bluepark.ACTION_SHOW_REMINDER_NOTIFICATION";
    public static final String EXTRA_SHOW_CREDIT_CARD_NOTIFICATION = "EXTRA_SHOW_CREDIT_CARD_NOTIFICATION";
    /**
     * Private, so outside code reaches these two actions only through
     * createCreditCardReminderIntent and createCreditCardExpiryIntent.
     */
    private static final String ACTION_SHOW_CREDIT_CARD_NOTIFICATION = "no.evralia.parko.bluepark.ACTION_SHOW_CREDIT_CARD_NOTIFICATION";
    private static final String ACTION_CANCEL_CREDIT_CARD_NOTIFICATION = "no.evralia.parko.bluepark.ACTION_CANCEL_CREDIT_CARD_NOTIFICATION";
    /**
     * These three are broadcast bare, with no extras, each after its fetch returns without an
     * exception.
     */
    public static String ACTION_PERMITS_UPDATED = "no.evralia.parko.bluepark.ACTION_PERMITS_UPDATED";
    public static String ACTION_PRODUCTS_UPDATED = "no.evralia.parko.bluepark.ACTION_PRODUCTS_UPDATED";
    public static String ACTION_ACTIVE_PARKING_UPDATED = "no.evralia.parko.bluepark.ACTION_ACTIVE_PARKING_UPDATED";
    public static final String ACTION_START_SELF_FOREGROUND = "no.evralia.parko.bluepark.ACTION_START_SELF_FOREGROUND";
    public static final String ACTION_STOP_SELF_FOREGROUND = "no.evralia.parko.bluepark.ACTION_STOP_SELF_FOREGROUND";
    private static final ParkoLog logger = new ParkoLog();
    private ParkoNotificationManager manager;
    private ActiveParkingTask activeParkingTask;
    private ParkingFacade parkingFacade;
    private CountDownTimer parkingCountDownTimer;
    private CountDownTimer productCountDownTimer;
    private CountDownTimer permitCountDownTimer;
    private ProductFacade productFacade;
    private PermitTask permitTask;
    private ProductTask productTask;
    private ActiveParkingRefreshTimer parkingRefreshTimer;
    private ProductRefreshTimer productRefreshTimer;
    private PermitRefreshTimer permitRefreshTimer;
    /**
     * Hold the last text and notification built by any show handler; each handler assigns them
     * before use, so nothing carries over from one intent to the next.
     */
    private String bigStyleText;
    private Notification notification;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started through intents; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android runs onCreate before the first onStartCommand, so timers, facades and the
        // manager exist before any action is handled.
        initRefreshTimers();
        initFacades();
        manager = new ParkoNotificationManager(this);
    }

    private void initFacades() {
        parkingFacade = new ParkingFacade(this);
        productFacade = new ProductFacade(this);
    }

    private void initRefreshTimers() {
        parkingRefreshTimer = new ActiveParkingRefreshTimer(this);
        productRefreshTimer = new ProductRefreshTimer(this);
        permitRefreshTimer = new PermitRefreshTimer(this);

    }

    public static Intent createStatusNotificationIntent(Context context, Parking parking) {
        Intent statusIntent = new Intent(context, DataUpdateService.class);
        // Only the id travels; the handler looks the parking up again by it, so it shows what the
        // store holds when the intent arrives, not this Parking object.
        statusIntent.putExtra(EXTRA_SHOW_STATUS_NOTIFICATION, parking.parkingId);
        statusIntent.setAction(ACTION_SHOW_STATUS_NOTIFICATION);
        return statusIntent;
    }

    public static Intent createParkingStoppedIntent(Context context, Parking parking) {
        Intent statusIntent = new Intent(context, DataUpdateService.class);
        statusIntent.putExtra(EXTRA_SHOW_STATUS_NOTIFICATION, parking.parkingId);
        statusIntent.setAction(ACTION_SHOW_PARKING_ENDED_NOTIFICATION);
        return statusIntent;
    }

    public static Intent createReminderIntent(Context context, Parking parking) {
        Intent reminderIntent = new Intent(context, DataUpdateService.class);
        reminderIntent.putExtra(EXTRA_SHOW_REMINDER_NOTIFICATION, parking.parkingId);
        reminderIntent.setAction(ACTION_SHOW_REMINDER_NOTIFICATION);
        return reminderIntent;
    }

    public static Intent createCreditCardReminderIntent(Context context, PaymentOption paymentOption) {
        Intent cardIntent = new Intent(context, DataUpdateService.class);
        cardIntent.putExtra(EXTRA_SHOW_CREDIT_CARD_NOTIFICATION, paymentOption.getReferenceId());
        cardIntent.setAction(ACTION_SHOW_CREDIT_CARD_NOTIFICATION);
        return cardIntent;
    }

    /**
     * Carries the cancel action, which onStartCommand routes to removeCreditCardExpiryListener;
     * the reference id uses the same extra key as the reminder intent.
     */
    public static Intent createCreditCardExpiryIntent(Context context, PaymentOption paymentOption) {
        Intent cardIntent = new Intent(context, DataUpdateService.class);
        cardIntent.putExtra(EXTRA_SHOW_CREDIT_CARD_NOTIFICATION, paymentOption.getReferenceId());
        cardIntent.setAction(ACTION_CANCEL_CREDIT_CARD_NOTIFICATION);
        return cardIntent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may recreate a killed service and call this with a null
        // intent; that case is only logged, and the refresh loops stay stopped until a start
        // action arrives, since onCreate does not start them.
        if (intent != null) {
            logger.d("DataUpdateService.onStartCommand() - Action: " + intent.getAction());
            String action = intent.getAction();
            switch (action) {
                case ACTION_STOP_SELF_FOREGROUND:
                    // stopSelf only requests shutdown; the countdowns are cancelled right here
                    // too, and onDestroy cancels them again, which does nothing to an already
                    // stopped timer.
                    stopSelf();
                    cancelParkingRefreshCountDown();
                    cancelPermitRefreshCountDown();
                    cancelProductRefreshCountDown();
                    break;
                case ACTION_START_SELF_FOREGROUND:
                    // Each start method cancels its previous timer first, so repeated start
                    // actions leave at most one loop of each kind running.
                    startParkingRefreshCountdown();
                    startProductRefreshCountdown();
                    startPermitRefreshCountdown();
                    break;
                case ACTION_SHOW_STATUS_NOTIFICATION:
                    showStatusNotification(intent);
                    break;
                case ACTION_SHOW_REMINDER_NOTIFICATION:
                    showReminderNotification(intent);
                    break;
                case ACTION_SHOW_PARKING_ENDED_NOTIFICATION:
                    showParkingStoppedNotification(intent);
                    break;
                case ACTION_SHOW_CREDIT_CARD_NOTIFICATION:
                    showCreditCardReminderNotification(intent);
                    break;
                case ACTION_CANCEL_CREDIT_CARD_NOTIFICATION:
                    removeCreditCardExpiryListener(intent);
                    break;
            }
        } else {
            logger.d("DataUpdateService.onStartCommand() - Intent: null");
        }
        // START_STICKY asks the system to recreate the service after it is killed, without
        // redelivering the last intent.
        return Service.START_STICKY;
    }

    /*
     * Show a stored parking as status notification. Also started at boot from the BootReceiver.
    */
    private void showStatusNotification(Intent intent) {
        String parkingId = intent.getStringExtra(EXTRA_SHOW_STATUS_NOTIFICATION);
        Parking newParking = getParkingStore().findParking(parkingId);
        bigStyleText = createBigStyleTextForParking(newParking);

        String notifyText = getString(R.string.active_parking_endtime_label_expires);
        notification = manager.buildStatusNotification(getString(R.string.app_name),
                notifyText, newParking.endDate.getTime(), bigStyleText);
        // The started-notify id for this parking means a repeat call, such as after another boot,
        // replaces the notification instead of adding a second one.
        manager.showNotification(NotificationIdGenerator.idForParkingStartedNotify(newParking), notification);
    }

    private void showReminderNotification(Intent intent) {
        // Without the extra nothing happens; the other handlers read their extra without such a
        // check.
        if (intent.hasExtra(EXTRA_SHOW_REMINDER_NOTIFICATION)) {
            String parkingId = intent.getStringExtra(EXTRA_SHOW_REMINDER_NOTIFICATION);
            Parking parking = getParkingStore().findParking(parkingId);
            // The old reminder under this id is removed before the new one is shown under the same
            // id.
            manager.cancelNotification(NotificationIdGenerator.idForParkingReminderNotify(parking));

            notification = manager.buildReminderNotification(getString(R.string.app_name), parking);

            manager.showNotification(NotificationIdGenerator.idForParkingReminderNotify(parking), notification);
        }
    }

    private void showParkingStoppedNotification(Intent intent) {
        String parkingId = intent.getStringExtra(EXTRA_SHOW_STATUS_NOTIFICATION);
        Parking parking = getParkingStore().findParking(parkingId);

        // The status and reminder notifications for this parking are cleared first, leaving only
        // the ended notification.
        manager.stopParkingStartedNotification(parking);
        manager.stopParkingReminderNotification(parking);
        int requestCode = NotificationIdGenerator.idForParkingEndedNotify(parking);

        bigStyleText = createBigStyleTextForParking(parking);
        // A trailing space is appended to the label before it goes to the builder.
        String notifyText = getString(R.string.notification_parking_expired) + " ";

        notification = manager.buildParkingEndedNotification(getString(R.string.app_name),
                notifyText, parking.endDate.getTime(), bigStyleText);
        manager.showNotification(requestCode, notification);
    }

    private ParkingStore getParkingStore() {
        // A new store on each lookup; the service keeps no cached parking between intents.
        return new ParkingStore();
    }

    private void showCreditCardReminderNotification(Intent intent) {
        String referenceId = intent.getStringExtra(EXTRA_SHOW_CREDIT_CARD_NOTIFICATION);
        PaymentOptionStore store = new PaymentOptionStore(this);
        PaymentOption paymentOption = store.findPaymentOptionById(referenceId);
        int requestCode = NotificationIdGenerator.idForCreditCardNotify(paymentOption);

        notification = manager.buildCreditCardReminderNotification(paymentOption.sourceName,
                createNotifyTextForCreditCardReminder(paymentOption));
        manager.showNotification(requestCode, notification);
    }

    private String createNotifyTextForCreditCardReminder(PaymentOption option) {
        // The expiry millis are formatted by DateFormatter, then the source name and that date
        // fill the payment_card_expiration format string in that order.
        String humanReadableDate = DateFormatter.getFormattedDate(option.expiryDate.getTime());
        return String.format(getString(R.string.payment_card_expiration), option.sourceName, humanReadableDate);
    }

    @NonNull
    private String createBigStyleTextForParking(Parking parking) {
        String vehicleText = getString(R.string.start_parking_vehicle) + ": " + parking.regNumber;
        String zoneText = getString(R.string.zone) + ": " + parking.displayZoneId;

        // Example: regNumber AB12345 and displayZoneId 301 give the vehicle label, ": AB12345 | ",
        // the zone label and ": 301".
        return vehicleText + " | " + zoneText;
    }

    private void removeCreditCardExpiryListener(Intent intent) {
        String referenceId = intent.getStringExtra(EXTRA_SHOW_CREDIT_CARD_NOTIFICATION);
        PaymentOptionStore store = new PaymentOptionStore(this);
        PaymentOption paymentOption = store.findPaymentOptionById(referenceId);
        manager.removeCreditCardExpiryListener(paymentOption);
    }

    /*
     * Start regular updates for active parking when app is open.
     */
    private void startParkingRefreshCountdown() {
        // Unlike the product and permit loops, this one checks the parking feature before each
        // period, so turning the feature off ends the loop at the next onFinish, after the running
        // timer runs out.
        if (shouldRefreshParking()) {
            cancelParkingRefreshCountDown();
            long msInFuture = TimeUnit.MINUTES.toMillis(parkingRefreshTimer.getRefreshMinutes());
            // The timer spans the configured refresh minutes and ticks every second; it is created
            // on the main thread, so its callbacks run there too, where AsyncTask.execute must be
            // called.
            parkingCountDownTimer = new CountDownTimer(msInFuture, TimeUnit.SECONDS.toMillis(1)) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // A tick only starts a fetch when canRefresh allows it, no earlier task is
                    // pending or running, and the foreground check passes; most ticks do nothing.
                    if (shouldRefreshActiveParking() && ParkoActivityManager.isAppInForeground(getBaseContext(), 100)) {
                        executeActiveParkingTask();
                    }
                }

                @Override
                public void onFinish() {
                    // Restarting from onFinish turns the one-shot CountDownTimer into an endless
                    // loop, broken only by a cancel or a failed feature check.
                    startParkingRefreshCountdown();
                }
            }.start();
        }
    }

    private boolean shouldRefreshParking() {
        ParkingFeatureStore parkingFeatureStore = new ParkingFeatureStore(this);
        // The store's get() result is cast to ParkingFeatureService, and its hasParkingFeature
        // flag alone decides whether the parking loop runs.
        ParkingFeatureService service = (ParkingFeatureService) parkingFeatureStore.get();
        return service.hasParkingFeature;
    }

    private boolean shouldRefreshActiveParking() {
        return parkingRefreshTimer.canRefresh() && !parkingTaskInProgress();
    }

    private boolean parkingTaskInProgress() {
        // A task counts as busy while PENDING or RUNNING; a cancelled task stays RUNNING until
        // doInBackground returns.
        return activeParkingTask != null && activeParkingTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    private void executeActiveParkingTask() {
        // Reached only after the gate found no unfinished task, so this cancel acts on a finished
        // task or on none.
        cancelActiveParkingTask();
        activeParkingTask = new ActiveParkingTask();
        activeParkingTask.execute();
    }

    private void cancelActiveParkingTask() {
        if (activeParkingTask != null) {
            activeParkingTask.cancel(true);
        }
    }

    private void cancelParkingRefreshCountDown() {
        // Null until the first start action, and it stays null while the parking feature is off,
        // hence the guard.
        if (parkingCountDownTimer != null) {
            parkingCountDownTimer.cancel();
        }
    }

    private void startProductRefreshCountdown() {
        cancelProductRefreshCountDown();
        // Same self-restarting scheme as the parking loop but with no feature check, so every
        // start action runs it.
        long msInFuture = TimeUnit.MINUTES.toMillis(productRefreshTimer.getRefreshMinutes());
        productCountDownTimer = new CountDownTimer(msInFuture, TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (shouldRefreshProducts() && ParkoActivityManager.isAppInForeground(getBaseContext(), 100)) {
                    executeProductTask();
                }
            }

            @Override
            public void onFinish() {
                startProductRefreshCountdown();
            }
        }.start();
    }

    private void cancelProductRefreshCountDown() {
        if (productCountDownTimer != null) {
            productCountDownTimer.cancel();
        }
    }

    private boolean shouldRefreshProducts() {
        return productRefreshTimer.canRefresh() && !productRequestInProgress();
    }

    private boolean productRequestInProgress() {
        return productTask != null && productTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    private void executeProductTask() {
        cancelProductTask();
        productTask = new ProductTask();
        productTask.execute();
    }

    private void cancelProductTask() {
        if (productTask != null) {
            productTask.cancel(true);
        }
    }

    private void startPermitRefreshCountdown() {
        cancelPermitRefreshCountDown();
        // Same self-restarting scheme; permits are fetched through ProductFacade, not a separate
        // facade.
        long msInFuture = TimeUnit.MINUTES.toMillis(permitRefreshTimer.getRefreshMinutes());
        permitCountDownTimer = new CountDownTimer(msInFuture, TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (shouldRefreshPermits() && ParkoActivityManager.isAppInForeground(getBaseContext(), 100)) {
                    executePermitTask();
                }
            }

            @Override
            public void onFinish() {
                startPermitRefreshCountdown();
            }
        }.start();
    }

    private void cancelPermitRefreshCountDown() {
        if (permitCountDownTimer != null) {
            permitCountDownTimer.cancel();
        }
    }

    private boolean shouldRefreshPermits() {
        return permitRefreshTimer.canRefresh() && !permitRequestInProgress();
    }

    private boolean permitRequestInProgress() {
        return permitTask != null && permitTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    private void executePermitTask() {
        cancelPermitTask();
        permitTask = new PermitTask();
        permitTask.execute();
    }

    private void cancelPermitTask() {
        if (permitTask != null) {
            permitTask.cancel(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.d("DataUpdateService.onDestroy()");
        // All three countdowns are cancelled, as the stop action does, since the system may
        // destroy the service without it. Only the parking task is cancelled.
        cancelParkingRefreshCountDown();
        cancelActiveParkingTask();
        cancelProductRefreshCountDown();
        cancelPermitRefreshCountDown();

    }

    private void broadcastAction(String action) {
        // A broadcast carrying only the action string; receivers match on the ACTION_*_UPDATED
        // values.
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    private class ActiveParkingTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The refresh is recorded before the fetch, so a fetch that throws is still
                // recorded as a refresh; the broadcast goes out only if the fetch returns without
                // an exception.
                parkingRefreshTimer.didRefresh();
                parkingFacade.fetchActive();
                broadcastAction(ACTION_ACTIVE_PARKING_UPDATED);
            } catch (RequestExecutorException e) {
                // ignore for now
            }
            return null;
        }
    }

    private class ProductTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // As in the parking task, the refresh is recorded first and a failed fetch sends
                // no broadcast.
                productRefreshTimer.didRefresh();
                productFacade.fetchAvailableProductGroups();
                broadcastAction(ACTION_PRODUCTS_UPDATED);
            } catch (RequestExecutorException e) {
                // ignore for now
            }
            return null;
        }
    }

    private class PermitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Recorded before the fetch as well; a thrown RequestExecutorException skips the
                // broadcast and is dropped.
                permitRefreshTimer.didRefresh();
                productFacade.fetchPermits();
                broadcastAction(ACTION_PERMITS_UPDATED);
            } catch (RequestExecutorException e) {
                // ignore for now
            }
            return null;
        }
    }
}
