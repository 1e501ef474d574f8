/*
 * Each getter picks one of two string resources according to the build flag USE_RATE_TERMINOLOGY,
 * so every zone word switches together when the app is built. All four getters read through the
 * given context, which gives the text for that context's locale.
 */
package no.evralia.cardboard.utils;

import android.content.Context;

import no.evralia.cardboard.BuildConfig;
import no.evralia.cardboard.R;

/**
 * The word for a parking zone, which some partners call a rate.
 */
public class ZoneStringFacade {
    public static String getPlural(Context context) {
        // When the flag is true, the rate_ resource is used; otherwise the zone_ resource is used.
        // The same rule holds for the three getters below.
        return context.getString(BuildConfig.USE_RATE_TERMINOLOGY ? R.string.rate_plural : R.string.zone_plural);
    }

    public static String getSingular(Context context) {
        return context.getString(BuildConfig.USE_RATE_TERMINOLOGY ? R.string.rate_singular : R.string.zone_singular);
    }

    public static String getSingularLower(Context context) {
        return context.getString(BuildConfig.USE_RATE_TERMINOLOGY ? R.string.rate_singular_lower : R.string.zone_singular_lower);
    }

    public static String getSingularDefiniteLower(Context context) {
        return context.getString(BuildConfig.USE_RATE_TERMINOLOGY ? R.string.rate_singular_definite_lower : R.string.zone_singular_definite_lower);
    }
}
