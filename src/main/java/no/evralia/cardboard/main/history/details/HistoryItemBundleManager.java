/*
 * Packs an OrderHistoryItem into a Bundle as a Serializable and reads it back under the same key,
 * so both screens stay in step.
 */
package no.evralia.cardboard.main.history.details;

import android.os.Bundle;

import no.evralia.cardboard.main.history.OrderHistoryItem;

public class HistoryItemBundleManager {
    private static final String EXTRA_HISTORY_ITEM = "EXTRA_HISTORY_ITEM";

    public static Bundle createBundle(OrderHistoryItem historyItem) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_HISTORY_ITEM, historyItem);
        return bundle;
    }

    public static OrderHistoryItem extractHistoryItem(Bundle bundle) {
        // Null when the bundle lacks the key; the bundle itself must be non-null.
        return (OrderHistoryItem) bundle.getSerializable(EXTRA_HISTORY_ITEM);
    }
}
