package no.evralia.cardboard.main.product;

import android.content.Context;

import no.evralia.cardboard.main.parking.facility.store.UpdateFrequencyStore;

/**
 * Remembers when a refresh last ran, in the UpdateFrequencyStore, and allows the next one once the
 * refresh interval has passed.
 */
public class ProductRefreshTimer {
    private final UpdateFrequencyStore store;
    private final String key;
    private final long refreshMinutes;

    public ProductRefreshTimer(Context context) {
        this(context, "KEY_PRODUCTS_LAST_UPDATE", 15);
    }

    protected ProductRefreshTimer(Context context, String key, long refreshMinutes) {
        this.store = new UpdateFrequencyStore(context);
        this.key = key;
        this.refreshMinutes = refreshMinutes;
    }

    public long getRefreshMinutes() {
        return refreshMinutes;
    }

    public boolean canRefresh() {
        return System.currentTimeMillis() - store.getLastUpdateTimestamp(key) >= refreshMinutes * 60000;
    }

    public void didRefresh() {
        store.setUpdateTime(key, System.currentTimeMillis());
    }

    public void clearLastUpdateTime() {
        store.setUpdateTime(key, 0L);
    }
}
