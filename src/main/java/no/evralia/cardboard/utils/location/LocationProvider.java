/*
 * Wraps the Google Play services fused location client so that a receiver gets location fixes or a
 * failure signal. start() schedules a 15-second timeout, checks that GPS or network is enabled and
 * connects the client. onConnected() then pushes any recent cached fix and requests continuous
 * updates. Each fix goes through onLocationUpdate, which stores it per instance and in a shared
 * static field, notifies the receiver and, for live updates, cancels the timeout. stop()
 * disconnects and clears this session's state, and static getters let other code read the shared
 * fix.
 */
package no.evralia.cardboard.utils.location;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import no.evralia.cardboard.utils.ParkoLog;
import no.evralia.cardboard.utils.permission.PermissionGuard;
import no.evralia.cardboard.utils.permission.PermittedAction;

public class LocationProvider implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * These are the request interval, the minimum movement, the time allowed before a failure is
     * reported and the oldest age a cached fix may have. Each is converted to milliseconds where
     * it is used, so 15 seconds becomes 15000 ms for the timeout.
     */
    private static final int LOCATION_INTERVAL_SECONDS = 10;
    private static final int LOCATION_SMALLEST_DISPLACEMENT_METERS = 10;
    private static final int LOCATION_TIMEOUT_SECONDS = 15;
    private static final int LOCATION_MAX_AGE_MINUTES = 2;

    /**
     * Shared by every instance and read by the static getters, so a fix received by one provider
     * stays readable after stop() until a newer one replaces it.
     */
    private static Location staticLocation;

    /**
     * Held weakly so the provider does not keep its receiver alive; every notification calls get()
     * again and skips the call when the receiver has been collected.
     */
    private final WeakReference<LocationReceiverAdmin> receiverAdmin;
    private final ParkoLog logger;
    private LocationManager locationManager;
    private GoogleApiClient googleApiClient;

    private Handler timeoutHandler;
    /**
     * Non-null once this session has delivered a fix. The timeout checks it to decide whether to
     * report failure, and stop() clears it.
     */
    private Location lastLocation;

    public LocationProvider(final Context context, LocationReceiverAdmin receiverAdmin) {
        this.receiverAdmin = new WeakReference<>(receiverAdmin);
        createLocationManager(context);
        createLocationClient(context);

        this.logger = new ParkoLog();
    }

    private void createLocationManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void createLocationClient(Context context) {
        googleApiClient = new GoogleApiClient.Builder(context.getApplicationContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * The timeout is scheduled before connecting, so the 15-second window covers both the
     * connection and the first fix. The manager is rebuilt when missing because stop() nulls it.
     * When both providers are off, the receiver is told, but the client still connects.
     */
    public void start(Context context) {
        fireTimeoutCall();

        logger.d("Starting location services");

        if (googleApiClient == null) {
            createLocationClient(context);
        }

        if (locationManager == null) {
            createLocationManager(context);
        }

        if (servicesAreDisabled()) {
            if (receiverAdmin != null && receiverAdmin.get() != null) {
                receiverAdmin.get().onLocationServicesDisabled();
            }
            logger.d("Location not available");
        }

        googleApiClient.connect();
    }

    private boolean servicesAreDisabled() {
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return !gpsEnabled && !networkEnabled;
    }

    /**
     * Clearing lastLocation makes the next session start without a fix. Removing the pending
     * timeout keeps onLocationFailed from firing after stop.
     */
    public void stop() {
        logger.d("Stopping location services");
        googleApiClient.disconnect();
        lastLocation = null;
        locationManager = null;

        stopTimeoutCallback();
    }

    private void stopTimeoutCallback() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        logger.d(formatLocationLogline("Received new location: %f, %f", location));
        onLocationUpdate(location);
        stopTimeoutCallback();
    }

    @NonNull
    private String formatLocationLogline(String template, Location location) {
        return String.format(Locale.getDefault(), template, location.getLatitude(), location.getLongitude());
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public void onConnected(Bundle connectionHint) {
        logger.d("GoogleApiClient.onConnected");

        setLatestKnownLocation();

        PermissionGuard.safeExecute(new PermittedAction() {
            @Override
            public void execute() throws SecurityException {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, createLocationRequest(), LocationProvider.this);
            }
        });
    }

    private void setLatestKnownLocation() {
        PermissionGuard.safeExecute(new PermittedAction() {
            @Override
            public void execute() throws SecurityException {
                Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                if (isValidLocation(location)) {
                    logger.d(formatLocationLogline("Found last known location: %f, %f", location));
                    onLocationUpdate(location);
                }
            }
        });
    }

    private void onLocationUpdate(Location location) {
        lastLocation = location;
        staticLocation = location;
        if (receiverAdmin != null && receiverAdmin.get() != null) {
            receiverAdmin.get().onLocationChanged(location);
        }
    }

    public static Location getStaticLocation() {
        if (isValidLocation(staticLocation)) {
            return staticLocation;
        }
        return null;
    }

    /**
     * Prefers the shared fix while it passes the age check. Otherwise it asks the best provider,
     * chosen with empty criteria and enabledOnly false, so that provider may be disabled and its
     * last location is returned without an age check. Without fine-location permission the result
     * is null.
     */
    public static Location getLastKnowLocationFromProvider(Context context) {
        LocationManager locationService = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria bestProviderCriteria = new Criteria();
        String locationProvider = locationService.getBestProvider(bestProviderCriteria, false);
        int locationPermission = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (locationPermission == PackageManager.PERMISSION_GRANTED) {
            return getStaticLocation() == null ?
                    locationService.getLastKnownLocation(locationProvider) : getStaticLocation();
        } else return null;
    }

    /**
     * Age is truncated to whole minutes before it is compared with 2. For example, 179,999 ms
     * gives 2 and passes, while 180,000 ms gives 3 and fails.
     */
    private static boolean isValidLocation(Location location) {
        boolean valid = false;
        if (location != null) {
            long ageMillis = getLocationAgeMillis(location);
            long ageMinutes = TimeUnit.MILLISECONDS.toMinutes(ageMillis);
            valid = ageMinutes <= LOCATION_MAX_AGE_MINUTES;
        }
        return valid;
    }

    /**
     * From API 17 the age uses the monotonic elapsed-realtime clock, which wall-clock changes do
     * not affect. Older devices subtract the fix's wall-clock time from the current time.
     */
    public static long getLocationAgeMillis(Location location) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? getLocationAgeMillisPreApi17(location) : getLocationAgeMillisApi17(location);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static long getLocationAgeMillisApi17(Location location) {
        long elapsedNano = SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos();
        return TimeUnit.NANOSECONDS.toMillis(elapsedNano);
    }

    private static long getLocationAgeMillisPreApi17(Location location) {
        return System.currentTimeMillis() - location.getTime();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so start() must run on a thread that has
     * one. The check reports failure only while the client is still connected or connecting.
     */
    private void fireTimeoutCall() {
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (googleApiClient.isConnected() || googleApiClient.isConnecting()) {
                    alertListenerIfNoLocation();
                }

            }
        }, TimeUnit.SECONDS.toMillis(LOCATION_TIMEOUT_SECONDS));
    }

    private void alertListenerIfNoLocation() {
        if (lastLocation == null && receiverAdmin != null && receiverAdmin.get() != null) {
            receiverAdmin.get().onLocationFailed();
        }
    }

    private LocationRequest createLocationRequest() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(TimeUnit.SECONDS.toMillis(LOCATION_INTERVAL_SECONDS));
        // Updates are asked for every 10 seconds, and only after moving at least 10 metres.
        locationRequest.setSmallestDisplacement(LOCATION_SMALLEST_DISPLACEMENT_METERS);
        return locationRequest;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        logger.d("GoogleApiClient.onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        logger.d("GoogleApiClient.onConnectionFailed");
        if (receiverAdmin != null) {
            if (isServiceUnavailableError(result)) {
                if (receiverAdmin.get() != null) {
                    receiverAdmin.get().onLocationServicesUnavailable();
                }
            } else {
                if (receiverAdmin.get() != null) {
                    receiverAdmin.get().onLocationFailed();
                }
            }
        }
    }

    private boolean isServiceUnavailableError(ConnectionResult result) {
        boolean error = false;
        if (result != null) {
            switch (result.getErrorCode()) {
                case ConnectionResult.SERVICE_DISABLED:
                case ConnectionResult.SERVICE_INVALID:
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                case ConnectionResult.SERVICE_MISSING:
                    error = true;
                    break;
            }
        }
        return error;
    }
}
