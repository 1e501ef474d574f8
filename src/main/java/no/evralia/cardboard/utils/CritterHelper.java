package no.evralia.cardboard.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Crash reporting. No crash-reporting SDK is part of this build, so crashes go to the system log
 * only and the metadata call has nothing to send.
 */
public class CritterHelper {
    private static final ParkoLog logger = new ParkoLog();

    public static void init(Context context) {
        logger.d("Crash reporting: system log only");
    }

    public static void setCrittercismMetadata(Activity activity) {
        logger.d("Crash reporting metadata: " + activity.getPackageName());
    }
}
