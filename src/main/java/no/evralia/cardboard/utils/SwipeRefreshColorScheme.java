package no.evralia.cardboard.utils;

import no.evralia.cardboard.R;

/**
 * The colour resources a SwipeRefreshLayout spinner cycles through.
 */
public class SwipeRefreshColorScheme {
    public static int[] create() {
        return new int[]{R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimaryDark};
    }
}
