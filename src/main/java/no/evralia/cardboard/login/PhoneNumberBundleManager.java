/*
 * Writes a phone number into a new Bundle under one fixed key and reads it back, so sender and
 * receiver use the same key.
 */
package no.evralia.cardboard.login;

import android.os.Bundle;

public class PhoneNumberBundleManager {

    private static final String KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER";

    public static Bundle create(String phoneNumber) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PHONE_NUMBER, phoneNumber);
        return bundle;
    }

    /**
     * Null for a null bundle.
     */
    public static String extractPhoneNumber(Bundle bundle) {
        return bundle != null ? bundle.getString(KEY_PHONE_NUMBER) : null;
    }
}
