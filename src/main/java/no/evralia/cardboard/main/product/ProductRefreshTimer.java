package no.evralia.cardboard.main.product;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers when a refresh last ran, in shared preferences, and allows the next one once the
 * refresh interval has passed.
 */
public class ProductRefreshTimer {
    private static final String FILE_NAME = "RefreshTimers";
    private final SharedPreferences sharedPrefs;
    private final String key;
    private final long refreshMinutes;

    public ProductRefreshTimer(Context context) {
        this(context, "KEY_PRODUCTS_LAST_UPDATE", 15);
    }

    protected ProductRefreshTimer(Context context, String key, long refreshMinutes) {
        this.sharedPrefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        this.key = key;
        this.refreshMinutes = refreshMinutes;
    }

    public long getRefreshMinutes() {
        return refreshMinutes;
    }

    public boolean canRefresh() {
        return System.currentTimeMillis() - sharedPrefs.getLong(key, 0) >= refreshMinutes * 60000;
    }

    public void didRefresh() {
        sharedPrefs.edit().putLong(key, System.currentTimeMillis()).apply();
    }

    public void clearLastUpdateTime() {
        sharedPrefs.edit().remove(key).apply();
    }
}
