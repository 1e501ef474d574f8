/*
 * Three static getters read the facility word forms from string resources through the given
 * context, so the text follows that context's locale and callers never hold it themselves.
 */
package no.evralia.cardboard.utils;

import android.content.Context;

import no.evralia.cardboard.R;

/**
 * The word for a parking facility.
 */
public class FacilityStringFacade {
    public static String getPlural(Context context) {
        return context.getString(R.string.facility_plural);
    }

    public static String getSingularLower(Context context) {
        return context.getString(R.string.facility_singular_lower);
    }

    public static String getSingularDefiniteLower(Context context) {
        return context.getString(R.string.facility_singular_definite_lower);
    }
}
