/*
 * Keeps one boolean per agreement key in a private preferences file; a key that was never set
 * reads as not accepted.
 */
package no.evralia.cardboard.login.services.client.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which payment agreements the user has accepted, one flag per key.
 */
public class AgreementAcceptStore {

    private static final String FILE_NAME = "AgreementAcceptStore";

    private final SharedPreferences sharedPrefs;

    public AgreementAcceptStore(Context context) {
        sharedPrefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean isAgreementAccepted(String key) {
        // A null key counts as not accepted without reading the file.
        return key != null && sharedPrefs.getBoolean(key, false);
    }

    public void setAgreementAccepted(String key, boolean accepted) {
        sharedPrefs.edit().putBoolean(key, accepted).apply();
    }
}
