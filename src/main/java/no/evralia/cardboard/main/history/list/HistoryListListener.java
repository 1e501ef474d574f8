/*
 * Callback a history list uses to report which order was tapped, and under which provider.
 */
package no.evralia.cardboard.main.history.list;

import no.evralia.cardboard.main.history.OrderHistoryItem;
import no.evralia.cardboard.main.history.ProviderInfo;

public interface HistoryListListener {

    void onHistoryItemClicked(ProviderInfo providerInfo, OrderHistoryItem historyItem);
}
