package no.evralia.cardboard.main.product.comm;

import android.content.Context;

import no.evralia.cardboard.main.product.ProductRefreshTimer;

/**
 * The refresh timer of the user's permits; clearing it makes the next check refresh.
 */
public class PermitRefreshTimer extends ProductRefreshTimer {

    public PermitRefreshTimer(Context context) {
        super(context, "KEY_PERMITS_LAST_UPDATE", 5);
    }
}
