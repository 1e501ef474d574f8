package no.evralia.cardboard.main.parking.active;

import android.content.Context;

import no.evralia.cardboard.main.product.ProductRefreshTimer;

/**
 * Times the refresh of the active parkings: at most once a minute.
 */
public class ActiveParkingRefreshTimer extends ProductRefreshTimer {
    public ActiveParkingRefreshTimer(Context context) {
        super(context, "KEY_ACTIVE_PARKINGS_LAST_UPDATE", 1);
    }
}
