/*
 * Acts on a parsed PushMessage. It decides whether to show a notification, marks stopped parkings
 * in the store, resets the refresh timers for active parkings or permits, and rebroadcasts parking
 * and permit events inside the app. handlePushMessage drives the flow: it checks
 * shouldShowNotification and posts the notification first, then calls handlePushEvent. The only
 * mutable state is the StatusParkingTask, which is cancelled before a new one is started.
 */
package no.evralia.cardboard.push.message;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.glt.aquarius_http.exception.RequestExecutorException;

import no.evralia.cardboard.main.parking.Parking;
import no.evralia.cardboard.main.parking.active.ActiveParkingRefreshTimer;
import no.evralia.cardboard.main.parking.comm.ParkingFacade;
import no.evralia.cardboard.main.parking.store.ParkingStore;
import no.evralia.cardboard.main.product.comm.PermitRefreshTimer;
import no.evralia.cardboard.notify.ParkoNotificationManager;
import no.evralia.cardboard.push.broadcast.PushEventBroadcaster;
import no.evralia.cardboard.utils.ParkoActivityManager;

public class PushMessageHandler
{
    private final Context context;
    private final ParkoNotificationManager notificationManager;
    private StatusParkingTask statusParkingTask;


    public PushMessageHandler(Context context)
    {
        this.context = context;

        notificationManager = new ParkoNotificationManager(context);
    }


    /**
     * Messages without an event are ignored entirely, with no notification and no state change.
     */
    public void handlePushMessage(@NonNull PushMessage pushMessage)
    {
        if (pushMessage.pushEvent != null)
        {
            if (shouldShowNotification(pushMessage))
            {
                boolean isAppInForeground = ParkoActivityManager.isAppInForeground(context, 1000);

                // A PARKING_STARTED event is a ParkingPushEvent here, because the factory builds
                // that type only with an id and otherwise leaves the event null, which the check
                // above filters out.
                if ( !isAppInForeground &&
                    pushMessage.pushEvent.type.equals(PushMessageType.PARKING_STARTED))
                {
                    ParkingPushEvent parkingPushEvent = (ParkingPushEvent) pushMessage.pushEvent;
                    executeStatusParkingTask(parkingPushEvent.parkingId);
                }

                notificationManager.showPushMessageNotification(pushMessage,
                    pushMessage.pushEvent.type);
            }

            handlePushEvent(pushMessage.pushEvent);
        }
    }


    /**
     * Requires a non-empty body. Parking, permit, payment and background-only messages notify only
     * when the app is not in the foreground; MESSAGE_SHOW_ALWAYS notifies in either case. Any
     * other event type returns false.
     */
    private boolean shouldShowNotification(@NonNull PushMessage pushMessage)
    {
        if ( !TextUtils.isEmpty(pushMessage.body))
        {
            PushEvent pushEvent = pushMessage.pushEvent;

            if (pushEvent instanceof ParkingPushEvent)
            {
                if ( !ParkoActivityManager.isAppInForeground(context, 100))
                {
                    return true;
                }
            }
            else if (pushEvent instanceof PermitPushEvent)
            {
                if ( !ParkoActivityManager.isAppInForeground(context, 100))
                {
                    return true;
                }
            }
            else if (pushEvent.type == PushMessageType.PAYMENT_FAILING ||
                pushEvent.type == PushMessageType.PAYMENT_FAILED)
            {
                if ( !ParkoActivityManager.isAppInForeground(context, 100))
                {
                    return true;
                }
            }
            else if (pushEvent.type == PushMessageType.MESSAGE_SHOW_WHEN_BACKGROUND)
            {
                if ( !ParkoActivityManager.isAppInForeground(context, 100))
                {
                    return true;
                }
            }
            else if (pushEvent.type == PushMessageType.MESSAGE_SHOW_ALWAYS)
            {
                return true;
            }
        }

        return false;
    }


    /**
     * Only parking and permit events reach the store, the timers and the broadcast; payment and
     * plain message events end here.
     */
    private void handlePushEvent(@NonNull PushEvent pushEvent)
    {
        if (pushEvent instanceof ParkingPushEvent)
        {
            ParkingPushEvent parkingPushEvent = (ParkingPushEvent) pushEvent;

            switch (pushEvent.type)
            {
                // Stopped and cancelled both mark the stored parking as stop-confirmed; started
                // and extended only reset the timer and broadcast.
                case PARKING_STOPPED:
                case PARKING_CANCELLED:
                    setParkingStopped(parkingPushEvent.parkingId);
                    break;

                default:
                    break;
            }

            forceNextActiveParkingRefresh();
            PushEventBroadcaster.send(context, pushEvent);
        }
        else if (pushEvent instanceof PermitPushEvent)
        {
            forceNextPermitRefresh();
            PushEventBroadcaster.send(context, pushEvent);
        }
    }


    /**
     * An id that is not in the store is ignored. For a found parking, the change is saved before
     * its notifications are removed.
     */
    private void setParkingStopped(String parkingId)
    {
        ParkingStore parkingStore = new ParkingStore();
        Parking parking = parkingStore.findParking(parkingId);

        if (parking != null)
        {
            parking.setStopConfirmed(true);
            parkingStore.addOrUpdate(parking);

            notificationManager.stopAllNotificationsForParking(parking);
        }
    }


    /**
     * Only resets the stored last update time; no request is made here.
     */
    private void forceNextActiveParkingRefresh()
    {
        ActiveParkingRefreshTimer timer = new ActiveParkingRefreshTimer(context);
        timer.clearLastUpdateTime();
    }


    private void forceNextPermitRefresh()
    {
        PermitRefreshTimer timer = new PermitRefreshTimer(context);
        timer.clearLastUpdateTime();
    }


    /**
     * Cancels any earlier task first, so the newest PARKING_STARTED push is the one whose check is
     * pending.
     */
    private void executeStatusParkingTask(@NonNull String parkingId)
    {
        cancelStatusParkingTask();
        statusParkingTask = new StatusParkingTask();
        statusParkingTask.execute(parkingId);
    }


    private void cancelStatusParkingTask()
    {
        if (statusParkingTask != null)
        {
            statusParkingTask.cancel(true);
        }
    }


    private class StatusParkingTask extends AsyncTask<String, Void, Void>
    {
        private ParkingFacade parkingFacade = new ParkingFacade(context);


        public StatusParkingTask()
        {
        }


        /**
         * Uses only the first id passed. A RequestExecutorException is caught, and the task then
         * returns without further action.
         */
        @Override
        protected Void doInBackground(String... parkingIds)
        {
            String parkingId = parkingIds[0];

            try
            {
                parkingFacade.checkParkingStatus(parkingId);
            }
            catch (RequestExecutorException e)
            {
            }

            return null;
        }
    }
}
