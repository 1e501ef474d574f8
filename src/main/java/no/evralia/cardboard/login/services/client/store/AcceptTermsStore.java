/*
 * Keeps one boolean in a private preferences file, and it reads as false until set.
 */
package no.evralia.cardboard.login.services.client.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the user accepted the terms before login.
 */
public class AcceptTermsStore {

    private static final String FILE_NAME = "AcceptTermsStore";
    private static final String KEY_TERMS_ACCEPTED = "KEY_TERMS_ACCEPTED";

    private final SharedPreferences sharedPrefs;

    private AcceptTermsStore(Context context) {
        sharedPrefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new object on each call; all of them read and write the same file, so no state is
     * lost between instances.
     */
    public static AcceptTermsStore getInstance(Context context) {
        return new AcceptTermsStore(context);
    }

    public boolean hasAcceptedTerms() {
        return sharedPrefs.getBoolean(KEY_TERMS_ACCEPTED, false);
    }

    public void setTermsAccepted(boolean accepted) {
        // apply writes in the background, but the new value is readable at once from any instance.
        sharedPrefs.edit().putBoolean(KEY_TERMS_ACCEPTED, accepted).apply();
    }
}
