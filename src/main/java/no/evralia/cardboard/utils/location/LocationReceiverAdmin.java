package no.evralia.cardboard.utils.location;

import android.location.Location;

/**
 * Receives what a LocationProvider finds out about the device location.
 */
public interface LocationReceiverAdmin {
    void onLocationChanged(Location location);

    void onLocationServicesDisabled();

    void onLocationServicesUnavailable();

    void onLocationFailed();
}
