/*
 * Stores the account's token, refresh token and active service id as strings in one private
 * preferences file. Each has-check treats null and empty alike. Every setter writes with apply, so
 * the in-memory value changes at once and the disk write happens in the background.
 */
package no.evralia.cardboard.login.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Keeps the logged-in account: token, refresh token and the id of the parking service the account
 * is registered with.
 */
public class AccountPersistor {

    private static final String FILE_NAME = "AccountPersistor";
    private static final String KEY_TOKEN = "KEY_TOKEN";
    private static final String KEY_REFRESH_TOKEN = "KEY_REFRESH_TOKEN";
    private static final String KEY_ACTIVE_SERVICE_ID = "KEY_ACTIVE_SERVICE_ID";

    private final SharedPreferences sharedPrefs;

    public AccountPersistor(Context context) {
        sharedPrefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * An empty string counts as no token, the same as a missing key.
     */
    public boolean hasToken() {
        return !TextUtils.isEmpty(getToken());
    }

    public String getToken() {
        return sharedPrefs.getString(KEY_TOKEN, null);
    }

    /**
     * A null token removes the stored one.
     */
    public void setToken(String token) {
        sharedPrefs.edit().putString(KEY_TOKEN, token).apply();
    }

    /**
     * Only a non-empty stored refresh token counts as able to renew.
     */
    public boolean canReAuthenticate() {
        return !TextUtils.isEmpty(getRefreshToken());
    }

    public String getRefreshToken() {
        return sharedPrefs.getString(KEY_REFRESH_TOKEN, null);
    }

    public void setRefreshToken(String refreshToken) {
        sharedPrefs.edit().putString(KEY_REFRESH_TOKEN, refreshToken).apply();
    }

    public boolean hasActiveServiceId() {
        return !TextUtils.isEmpty(getActiveServiceId());
    }

    public String getActiveServiceId() {
        return sharedPrefs.getString(KEY_ACTIVE_SERVICE_ID, null);
    }

    public void setActiveServiceId(String activeServiceId) {
        sharedPrefs.edit().putString(KEY_ACTIVE_SERVICE_ID, activeServiceId).apply();
    }

    /**
     * Removes all three keys at once, since every key lives in this one file.
     */
    public void clear() {
        sharedPrefs.edit().clear().apply();
    }
}
