/*
 * Suggests a parking zone near the device's current location and reports it to a weakly held
 * listener. requestSuggestionUpdates first checks for a configured near-assist service path and
 * Google Play services. It then either starts location updates or asks for fine-location
 * permission, and the activity must pass that result to onRequestPermissionsResult. Each location
 * fix cancels any running ParkingZoneTask and, at most once a minute as recorded in
 * UpdateFrequencyStore, fetches a zone on a background AsyncTask. Results are cached in a static
 * SuggestedZone shared by all instances, and a new instance replays it while it is under 60
 * seconds old.
 */
package no.evralia.cardboard.main.parking.zone.suggest;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import no.evralia.cardboard.login.services.client.ZonesService;
import no.evralia.cardboard.login.services.client.store.ClientServicesStore;
import no.evralia.cardboard.main.parking.facility.store.UpdateFrequencyStore;
import no.evralia.cardboard.main.parking.zone.ParkingZone;
import no.evralia.cardboard.main.parking.zone.comm.ParkingZonesFacade;
import no.evralia.cardboard.transport.TParkingZoneResponse;
import no.evralia.cardboard.utils.location.LocationProvider;
import no.evralia.cardboard.utils.location.LocationReceiverAdmin;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class ParkingZoneSuggestionFacade implements LocationReceiverAdmin {
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 1;
    /**
     * Static, so a zone fetched by one facade is reused by later facades in the same process until
     * it ages past SuggestedZone.MAX_AGE_SECONDS.
     */
    private static SuggestedZone suggestedZone;
    private final LocationProvider locationProvider;
    private final WeakReference<ZoneSuggestionListener> listener;
    private final WeakReference<Context> context;
    private final String servicePath;
    private ParkingZoneTask parkingZoneTask;

    public ParkingZoneSuggestionFacade(Context context, ZoneSuggestionListener listener) {
        this.context = new WeakReference<>(context);
        // Resolved once at construction; a null path makes requestSuggestionUpdates do nothing for
        // the whole life of this instance.
        this.servicePath = getServicePath(context);
        this.locationProvider = new LocationProvider(context, this);
        this.listener = new WeakReference<>(listener);
    }

    private String getServicePath(Context context) {
        ZonesService zonesService = new ClientServicesStore(context).getZonesService();
        // An absent zones service and an empty servicePathNearAssist both yield null.
        return (zonesService != null && !TextUtils.isEmpty(zonesService.servicePathNearAssist))
                ? zonesService.servicePathNearAssist
                : null;
    }

    public void requestSuggestionUpdates(Activity activity) {
        // Without a service path or Play services, no permission prompt, location update or fetch
        // is made.
        if (servicePath != null && hasGooglePlayServices(activity)) {
            if (hasLocationPermission()) {
                onLocationPermissionGiven();
            } else {
                // The grant arrives asynchronously, and the hosting activity must forward it to
                // onRequestPermissionsResult for updates to start.
                requestLocationPermission(activity);
            }
        }
    }

    private boolean hasGooglePlayServices(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        return result == ConnectionResult.SUCCESS;
    }

    private void onLocationPermissionGiven() {
        // The cached or last static location suggestion is delivered before live updates start, so
        // the listener gets a value without waiting for a new fix.
        setInitialSuggestion();
        locationProvider.start(context.get());
    }

    private boolean hasLocationPermission() {
        int result = ContextCompat.checkSelfPermission(context.get(), permission.ACCESS_FINE_LOCATION);
        return result == PERMISSION_GRANTED;
    }

    private void requestLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{permission.ACCESS_FINE_LOCATION},
                REQUEST_CODE_LOCATION_PERMISSION);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PERMISSION:
                // An empty grantResults array, as when the prompt is interrupted, is treated as a
                // denial and nothing starts.
                if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED) {
                    onLocationPermissionGiven();
                }
                break;
        }
    }

    public void cancelSuggestionUpdates() {
        locationProvider.stop();
        cancelParkingZoneTask();
    }

    private void setInitialSuggestion() {
        // A cached zone less than a minute old is replayed without a network call; otherwise the
        // last known static location, if any, goes through the normal throttled fetch path.
        if (suggestedZone != null && suggestedZone.isValid() && listener != null) {
            if (listener.get() != null) {
                listener.get().onZoneSuggestionChanged(suggestedZone.zone);
            }
        } else {
            Location initLocation = LocationProvider.getStaticLocation();
            if (initLocation != null) {
                onLocationChanged(initLocation);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The running task is cancelled before the throttle check, so only a fetch started for the
        // newest location can deliver a result.
        cancelParkingZoneTask();
        if (isTimeToUpdate()) {
            executeParkingZoneTask(location);
        }
    }

    private boolean isTimeToUpdate() {
        UpdateFrequencyStore store = new UpdateFrequencyStore(context.get());
        long timestamp = store.getLastUpdateTimestamp("KEY_TIME_SINCE_LAST_ZONE_SUGGESTION_UPDATE");
        long diffInMillis = System.currentTimeMillis() - timestamp;
        long oneMinuteInMillis = 60 * 1000;
        // Example: a timestamp saved 45 s ago gives diffInMillis 45000, under 60000, so no fetch
        // runs; at 60000 or more, or with a stored 0, the fetch runs.
        return (timestamp == 0 || diffInMillis >= oneMinuteInMillis);
    }

    private void cancelParkingZoneTask() {
        if (parkingZoneTask != null) {
            // Passing true interrupts the background thread, and a cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so its result is never cached or delivered.
            parkingZoneTask.cancel(true);
        }
    }

    private void executeParkingZoneTask(Location location) {
        parkingZoneTask = new ParkingZoneTask();
        parkingZoneTask.execute(location);
    }

    @Override
    public void onLocationFailed() {
    }

    @Override
    public void onLocationServicesDisabled() {
        onLocationFailed();
    }

    @Override
    public void onLocationServicesUnavailable() {
        onLocationFailed();
    }

    private class ParkingZoneTask extends AsyncTask<Location, Void, ParkingZone> {
        /**
         * Set on the background thread and read in onPostExecute on the main thread after
         * doInBackground returns.
         */
        private Exception caught;

        @Override
        protected ParkingZone doInBackground(Location... locations) {
            try {
                ParkingZoneRequest request = new ParkingZoneRequest(context.get(), servicePath);
                TParkingZoneResponse tResponse = request.fetchZone(locations[0]);
                // A response without a parkingZone returns null, which onPostExecute still caches
                // and passes to the listener as a null suggestion.
                if (tResponse != null && tResponse.parkingZone != null) {
                    return ParkingZonesFacade.toParkingZone(tResponse.parkingZone);
                }
            } catch (Exception e) {
                caught = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ParkingZone parkingZone) {
            // On an exception nothing is cached and no timestamp is saved, so the next location
            // fix may retry at once.
            if (caught == null) {
                suggestedZone = new SuggestedZone(parkingZone, System.currentTimeMillis());

                if (ParkingZoneSuggestionFacade.this.listener != null) {
                    if (ParkingZoneSuggestionFacade.this.listener.get() != null) {
                        ParkingZoneSuggestionFacade.this.listener.get().onZoneSuggestionChanged(parkingZone);
                    }
                }

                // Saved only after a fetch that did not throw, so the one-minute throttle counts
                // from the last completed fetch rather than the last attempt.
                saveUpdateTimestamp();
            }
        }

        private void saveUpdateTimestamp() {
            UpdateFrequencyStore store = new UpdateFrequencyStore(context.get());
            store.setUpdateTime("KEY_TIME_SINCE_LAST_ZONE_SUGGESTION_UPDATE", System.currentTimeMillis());
        }
    }

    private class SuggestedZone {
        @SuppressWarnings("FieldCanBeLocal")
        private static final int MAX_AGE_SECONDS = 60;

        public final ParkingZone zone;
        public final long timestamp;

        private SuggestedZone(ParkingZone zone, long timestamp) {
            this.zone = zone;
            this.timestamp = timestamp;
        }

        public boolean isValid() {
            long diff = System.currentTimeMillis() - timestamp;
            // toSeconds truncates, so an age of 59999 ms counts as 59 s and is still valid, while
            // 60000 ms is not.
            return TimeUnit.MILLISECONDS.toSeconds(diff) < MAX_AGE_SECONDS;
        }
    }
}
