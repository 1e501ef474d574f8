/*
 * Remembers one email address for receipts in its own private preferences file.
 */
package no.evralia.cardboard.main.history.details;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last address a receipt was sent to; null while none was used.
 */
public class EmailAddressStore {
    private static final String FILE_NAME = "EmailAddressStore";
    private static final String KEY_EMAIL_ADDRESS = "KEY_EMAIL_ADDRESS";
    private final SharedPreferences sharedPrefs;

    public EmailAddressStore(Context context) {
        sharedPrefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getEmailAddress() {
        // Null until an address has been stored.
        return sharedPrefs.getString(KEY_EMAIL_ADDRESS, null);
    }

    public void setEmailAddress(String emailAddress) {
        // Passing null removes the stored address; apply writes to disk in the background.
        sharedPrefs.edit().putString(KEY_EMAIL_ADDRESS, emailAddress).apply();
    }
}
