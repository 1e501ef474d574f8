package no.evralia.cardboard.utils;

import android.util.Log;

import no.evralia.cardboard.BuildConfig;

/**
 * The app's logger. Debug and verbose lines are written only in debug builds.
 */
public class ParkoLog {
    private static final String TAG = "Parko";

    public void d(String message) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, message);
        }
    }

    public void v(String message) {
        if (BuildConfig.DEBUG) {
            Log.v(TAG, message);
        }
    }

    public void w(String message) {
        Log.w(TAG, message);
    }
}
