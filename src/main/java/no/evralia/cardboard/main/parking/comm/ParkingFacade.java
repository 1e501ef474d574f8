/*
 * Turns the parking server's responses into Parking objects, keeps them in a ParkingStore and
 * keeps the parking notifications in step with them. fetchActive merges the server's active list
 * into the store. It then asks for the status of every cached active parking the server no longer
 * lists, so parkings ended elsewhere get their final state. Start, extend, stop and status calls
 * each update the stored Parking and re-create the notifications for active parkings. Request
 * failures propagate as RequestExecutorException, except the status lookup done while stopping,
 * which is swallowed.
 */
package no.evralia.cardboard.main.parking.comm;

import android.content.Context;

import com.glt.aquarius_http.exception.RequestExecutorException;

import java.util.Date;
import java.util.List;

import no.evralia.cardboard.firebaseanalytics.FbAnalytics;
import no.evralia.cardboard.login.services.client.SettingsService;
import no.evralia.cardboard.login.services.client.store.ClientServicesStore;
import no.evralia.cardboard.main.parking.Parking;
import no.evralia.cardboard.main.parking.comm.exception.ParkingEndedException;
import no.evralia.cardboard.main.parking.store.ParkingStore;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.notify.ParkoNotificationManager;
import no.evralia.cardboard.transport.TActiveParking;
import no.evralia.cardboard.transport.TActiveParkingResponse;
import no.evralia.cardboard.transport.TExtendParkingResponse;
import no.evralia.cardboard.transport.TParkingStatusResponse;
import no.evralia.cardboard.transport.TStartParkingResponse;
import no.evralia.cardboard.transport.TStopParkingResponse;
import no.evralia.cardboard.utils.ParkoLog;

public class ParkingFacade {
    private final Context context;
    private final SettingsService settingsService;
    private final ParkingStore parkingStore;
    private final ParkoLog logger = new ParkoLog();

    public ParkingFacade(Context context) {
        this.context = context;
        // Settings are read once here, and extensionPeriodMinutes is copied into every Parking
        // this facade creates.
        this.settingsService = new ClientServicesStore(context).getSettingsService();
        this.parkingStore = new ParkingStore();
    }

    /**
     * Returns the store's sorted list rather than the server's items.
     */
    public List<Parking> fetchActive() throws RequestExecutorException {
        TActiveParkingResponse tResponse = new ActiveParkingRequest(this.context).execute();

        // A null items array adds nothing but still runs the sync, which then treats every cached
        // active parking as missing from the server.
        if(tResponse.items!=null) {
            for (TActiveParking tParking : tResponse.items) {
                Parking parking = toDomainParking(tParking);
                parkingStore.addOrUpdate(parking);
            }
        }
        syncActiveCacheIfNeeded(tResponse);
        return parkingStore.getSortedParkings();
    }

    /**
     * Each cached active parking missing from the response costs one status request. A failing
     * request aborts the loop and fetchActive with it.
     */
    private void syncActiveCacheIfNeeded(TActiveParkingResponse tResponse) throws RequestExecutorException {
        List<Parking> activeCache = parkingStore.getActiveParkings();

        if(activeCache != null){
            for(Parking active : activeCache){
                boolean isActive = findMatch(tResponse.items, active);
                if(!isActive)
                    checkParkingStatus(active.parkingId);
            }
        }
    }

    private boolean findMatch(TActiveParking[] tActiveParkings, Parking active) throws RequestExecutorException {
        if(tActiveParkings != null) {
            for (TActiveParking tActive : tActiveParkings) {
                // Ids are compared ignoring case here, while extendParking and checkParkingStatus
                // compare them exactly.
                if (active.parkingId.equalsIgnoreCase(tActive.parkingId))
                    return true;
            }
        }
        return false;
    }

    private Parking toDomainParking(TActiveParking tParking) {
        return createDomainParking(
                tParking.parkingId,
                tParking.regNo,
                tParking.zoneId,
                tParking.zoneDisplayId,
                tParking.totalSecondsRemaining,
                tParking.secondsPassed);
    }

    /**
     * secondsPassed is primitive, so a new start passes 0. totalSecondsRemaining stays a boxed
     * Long and is passed on as received, which may be null.
     */
    private Parking createDomainParking(String parkingId,
                                        String regNumber,
                                        String zoneId,
                                        String zoneDisplayId,
                                        Long totalSecondsRemaining,
                                        long secondsPassed) {
        Parking parking = new Parking(parkingId, regNumber, zoneId);
        parking.displayZoneId = zoneDisplayId;
        parking.secondsPassed = secondsPassed;
        parking.setTotalSecondsRemaining(totalSecondsRemaining);
        parking.setExtensionPeriodMinutes(settingsService.extensionPeriodMinutes);
        return parking;
    }

    public Parking startParking(Context context,
                                String zoneId,
                                String displayZoneId,
                                String regNumber,
                                Long durationMinutes,
                                PaymentOption paymentOption) throws RequestExecutorException {
        StartParkingRequest startRequest = new StartParkingRequest(context, zoneId, regNumber);

        TStartParkingResponse tResponse = startRequest.startParking(durationMinutes, paymentOption);
        Parking parking = toDomainParking(tResponse, zoneId, displayZoneId, regNumber);
        parkingStore.addOrUpdate(parking);

        ParkoNotificationManager manager = new ParkoNotificationManager(context);

        // The ongoing and ended notifications are scheduled in every case; the reminder is
        // scheduled only when a duration was requested.
        manager.startParkingNotification(parking);
        manager.startParkingEndedNotification(parking);
        if(durationMinutes!=null)
            manager.startParkingReminderNotification(parking);

        return parking;
    }

    private Parking toDomainParking(TStartParkingResponse tResponse,
                                    String zoneId, String displayZoneId, String regNumber) {
        return createDomainParking(
                tResponse.parkingId,
                regNumber,
                zoneId,
                displayZoneId,
                tResponse.totalSecondsRemaining,
                0);
    }

    public Parking extendParking(Parking parking, Long duration) throws RequestExecutorException {
        ExtendParkingRequest extendRequest = new ExtendParkingRequest(context, parking.parkingId);

        TExtendParkingResponse tResponse = extendRequest.extend(duration);

        // A response for another parking throws IllegalStateException before anything is stored or
        // scheduled.
        if (!tResponse.parkingId.equals(parking.parkingId)){
            throw new IllegalStateException("Inconsistent parkingId.");
        }

        // The passed-in object is updated in place and returned.
        parking.setTotalSecondsRemaining(tResponse.totalSecondsRemaining);
        parkingStore.addOrUpdate(parking);

        ParkoNotificationManager manager = new ParkoNotificationManager(context);
        manager.startParkingNotification(parking);
        manager.startParkingReminderNotification(parking);
        manager.startParkingEndedNotification(parking);

        return parking;
    }

    public Parking stopParking(Parking parking) throws RequestExecutorException {
        try {
            // Fetched before the stop request. A failed status request, or one answered for
            // another parking, yields null, and the parking keeps its current secondsPassed.
            Long secondsPassed = fetchSecondsPassedForParking(parking.parkingId);

            StopParkingRequest stopRequest = new StopParkingRequest(context);
            TStopParkingResponse tResponse = stopRequest.stopParking(parking.parkingId);

            // A parking with a startDate gets its end set to now; otherwise its remaining time is
            // set to zero.
            if(parking.startDate != null){
                parking.endDate = new Date(System.currentTimeMillis());
            } else {
                parking.setTotalSecondsRemaining(0L);
            }

            if(secondsPassed!=null) {
                parking.secondsPassed = secondsPassed;
            }
            parking.price = tResponse.price;
            // Marks that the server accepted the stop. The ParkingEndedException path sets this
            // flag too.
            parking.setStopConfirmed(true);

            FbAnalytics.logDoStopParking(context, parking.price);

            return storeUpdatedParking(parking);
        } catch (ParkingEndedException ex) {
            logger.d("Parking was already stopped. Checking status...");
            Parking updated = checkParkingStatus(parking.parkingId);
            if (updated == null) {
                throw ex;
            }
            updated.setStopConfirmed(true);

            return storeUpdatedParking(updated);
        }
    }

    /**
     * Returns null both when the status request fails and when the answer is for another id.
     * checkParkingStatus also stores the parking and refreshes its notifications as a side effect.
     */
    private Long fetchSecondsPassedForParking(String parkingId) {
        Long secondsPassed = null;

        try {
            Parking status = checkParkingStatus(parkingId);
            secondsPassed = status != null ? status.secondsPassed : null;
        } catch (RequestExecutorException e) {
            // ignore.
        }

        return secondsPassed;
    }

    /**
     * Notifications are re-created only for active parkings.
     */
    private Parking storeUpdatedParking(Parking parking) {
        parkingStore.addOrUpdate(parking);
        createOrReplaceParkingNotification(parking);
        return parking;
    }

    private void createOrReplaceParkingNotification(Parking parking) {
        if(parking.isActive()) {
            ParkoNotificationManager manager = new ParkoNotificationManager(context);
            manager.startParkingNotification(parking);
            manager.startParkingReminderNotification(parking);
            manager.startParkingEndedNotification(parking);
        }
    }

    /**
     * Example: asking for id A and getting a response for B logs the mismatch and returns null
     * without touching the store. A known parking keeps its other fields and only takes its
     * remaining time, price and secondsPassed from the server; an unknown one is built from the
     * status.
     */
    public Parking checkParkingStatus(String parkingId) throws RequestExecutorException {
        StatusParkingRequest statusRequest = new StatusParkingRequest(context);
        TParkingStatusResponse tStatus = statusRequest.checkStatus(parkingId);

        Parking parking = null;
        if(tStatus.parkingId.equals(parkingId)) {
            parking = parkingStore.findParking(parkingId);

            if (parking != null) {
                parking.setTotalSecondsRemaining(tStatus.totalSecondsRemaining);
            } else {
                parking = createDomainParking(
                        tStatus.parkingId,
                        tStatus.regNo,
                        tStatus.zoneId,
                        tStatus.zoneDisplayId,
                        tStatus.totalSecondsRemaining,
                        tStatus.secondsPassed);
            }
            parking.price = tStatus.price;
            parking.secondsPassed = tStatus.secondsPassed;

            parking = storeUpdatedParking(parking);
        } else {
            logger.v("Inconsistent parkingId.");
        }

        return parking;
    }

    /**
     * Only removes the parking from the store; this method does not touch notifications.
     */
    public void deleteParking(Parking parking) {
        parkingStore.delete(parking);
    }
}
