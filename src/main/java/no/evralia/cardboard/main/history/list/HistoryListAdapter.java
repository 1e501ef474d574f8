/*
 * Backs the order-history RecyclerView with one row per OrderHistoryItem, plus a loading row after
 * the last item when more pages are flagged and the list has rows. The activity changes the rows
 * in three ways. setHistoryItems replaces everything, addHistoryItems appends a page while
 * skipping rows already present, and replaceHistoryItems merges a fresh first page by equality,
 * keeping matched rows in place and putting new ones on top. Merges and appends send item-level
 * notifications, and full replacements use notifyDataSetChanged. Row taps go to the
 * HistoryListListener along with the provider that was current when the row was bound.
 */
package no.evralia.cardboard.main.history.list;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.history.OrderHistoryItem;
import no.evralia.cardboard.main.history.ProviderInfo;
import no.evralia.cardboard.main.parking.start.price.CurrencyDecimalMode;
import no.evralia.cardboard.main.parking.start.price.CurrencyFormatter;
import no.evralia.cardboard.main.product.group.PermitCategory;
import no.evralia.cardboard.main.product.group.PermitCategoryType;
import no.evralia.cardboard.utils.PermitCategoryIconSelector;
import no.evralia.cardboard.utils.date.DateFormatter;

public class HistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HISTORY_ITEM = 1;
    private static final int TYPE_LOADING_ITEM = 2;

    private final HistoryListListener historyListListener;
    private ProviderInfo providerInfo;
    /**
     * This is the raw flag from the activity. Counts and view types go through
     * shouldShowLoadingItem, which also requires at least one row.
     */
    private boolean showLoadingItem;
    private final CurrencyFormatter currencyFormatter = new CurrencyFormatter();

    /**
     * Public so the activity can clear it directly. Any change made from outside has to be
     * followed by a notify call, as clearHistoryAdapter does.
     */
    public List<OrderHistoryItem> historyItems;

    public HistoryListAdapter(HistoryListListener itemListener) {
        historyListListener = itemListener;
        historyItems = new ArrayList<>();
    }

    public void setProviderInfo(ProviderInfo providerInfo) {
        this.providerInfo = providerInfo;
    }

    /**
     * A null page empties the list. Otherwise rows missing from the page are removed, rows equal
     * to a page item are swapped for that item in place, and the rest go on top. Example: [B, C,
     * D] with page [A, B, C] drops D, swaps C and B, and inserts A, giving [A, B, C].
     */
    public void replaceHistoryItems(List<OrderHistoryItem> items) {
        if (items == null) {
            setHistoryItems(null);
            return;
        }
        removeExistingItemsNotInList(items);
        // Walked from the end, so unseen items inserted at index 0 keep the page's order.
        for (int i = items.size() - 1; i >= 0; i--) {
            OrderHistoryItem historyItem = items.get(i);
            if (!findAndReplace(historyItem)) {
                addHistoryItem(historyItem);
            }
        }
    }

    /**
     * Each existing row is looked up in the page with findEqual, a linear scan, so the cost grows
     * with the row count times the page size.
     */
    private void removeExistingItemsNotInList(List<OrderHistoryItem> items) {
        if(items == null){ return;}
        // Iterate over a copy since items are removed from historyItems
        for (OrderHistoryItem existingItem : new ArrayList<>(historyItems)) {
            if(findEqual(existingItem, items) == null){
                removeItem(existingItem);
            }
        }
    }


    /**
     * The removal is reported at the index the row held, so the rows below it shift up in the
     * view.
     */
    private void removeItem(OrderHistoryItem existingItem) {
        int index = historyItems.indexOf(existingItem);
        if(index >= 0){
            historyItems.remove(index);
            notifyItemRemoved(index);
        }
    }

    private boolean findAndReplace(OrderHistoryItem historyItem) {
        boolean replaced = false;
        OrderHistoryItem existingItem = findEqual(historyItem, historyItems);
        if (existingItem != null) {
            replaceItem(existingItem, historyItem);
            replaced = true;
        }
        return replaced;
    }

    /**
     * Returns the first element of items that equals historyItem, or null. It calls
     * historyItem.equals, so historyItem must not be null.
     */
    private OrderHistoryItem findEqual(OrderHistoryItem historyItem, List<OrderHistoryItem> items) {
        OrderHistoryItem equal = null;
        for (int i = 0; i < items.size(); i++) {
            OrderHistoryItem item = items.get(i);
            if(historyItem.equals(item)){
                equal = item;
                break;
            }
        }
        return equal;
    }

    /**
     * The new object takes the old one's index, so the row keeps its position and only that row
     * rebinds.
     */
    private void replaceItem(OrderHistoryItem existingItem, OrderHistoryItem historyItem) {
        int index = historyItems.indexOf(existingItem);
        historyItems.remove(index);
        historyItems.add(index, historyItem);
        notifyItemChanged(index);
    }

    /**
     * Always inserts at the top. replaceHistoryItems only calls this for rows with no equal
     * already in the list, so indexOf finds the new row at 0.
     */
    private void addHistoryItem(OrderHistoryItem historyItem) {
        historyItems.add(0, historyItem);
        notifyItemInserted(historyItems.indexOf(historyItem));
    }

    /**
     * The caller's items are copied into the adapter's own list, and a null list just empties it.
     */
    public void setHistoryItems(@Nullable List<OrderHistoryItem> items) {
        historyItems.clear();
        if (items != null) {
            historyItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * On an empty list the page is taken whole, duplicates included. Otherwise only items that
     * contains does not find are appended. Example: [A, B] plus a loading row, with page [B, C,
     * D], appends C and D at index 2. It reports a change at 2, where the loading row sat, and
     * then an insert of 2 rows at 2.
     */
    public void addHistoryItems(List<OrderHistoryItem> items) {
        if (historyItems.isEmpty()) {
            historyItems.addAll(items);
            notifyDataSetChanged();
        } else if (items != null) {
            int startIndex = historyItems.size();
            int addedItems = 0;
            for (OrderHistoryItem item : items) {
                if (!historyItems.contains(item)) {
                    historyItems.add(item);
                    addedItems++;
                }
                if (addedItems == 1 && shouldShowLoadingItem()) {
                    notifyItemChanged(startIndex);
                }
            }
            if (addedItems > 0) {
                notifyItemRangeInserted(startIndex, addedItems);
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HISTORY_ITEM) {
            View root = layoutInflater.inflate(R.layout.history_list_item, parent, false);
            holder = new HistoryItemViewHolder(root);
        } else {
            View root = layoutInflater.inflate(R.layout.loading_list_item, parent, false);
            holder = new LoadingItemViewHolder(root);
        }
        return holder;
    }

    /**
     * Loading rows need no binding, because their text is set when the holder is created.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof HistoryItemViewHolder) {
            HistoryItemViewHolder itemViewHolder = (HistoryItemViewHolder) viewHolder;
            OrderHistoryItem historyItem = historyItems.get(position);
            itemViewHolder.bindHistoryItem(historyItem);
        }
    }


    /**
     * Example: with 3 items and the loading row, getItemCount is 4 and only position 3 is
     * TYPE_LOADING_ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        return isLastPosition(position) && shouldShowLoadingItem() ? TYPE_LOADING_ITEM : TYPE_HISTORY_ITEM;
    }

    private boolean isLastPosition(int position) {
        return position == getLastPosition();
    }

    private int getLastPosition() {
        return getItemCount() - 1;
    }


    @Override
    public int getItemCount() {
        return getHistoryItemCount() + (shouldShowLoadingItem() ? 1 : 0);
    }

    public int getHistoryItemCount() {
        return historyItems != null ? historyItems.size() : 0;
    }

    public boolean isEmpty() {
        return getHistoryItemCount() <= 0;
    }

    /**
     * Appearing is announced as an insert at the new last position. Disappearing triggers a full
     * refresh. An empty list shows no loading row, so it announces neither.
     */
    public void setLoadingItemVisible(boolean visible) {
        boolean wasVisible = shouldShowLoadingItem();
        showLoadingItem = visible;
        if (shouldShowLoadingItem() && !wasVisible) {
            notifyItemInserted(getLastPosition());
        } else if (!shouldShowLoadingItem() && wasVisible) {
            notifyDataSetChanged();
        }
    }

    public boolean shouldShowLoadingItem() {
        return !isEmpty() && showLoadingItem;
    }

    /**
     * View holder for loading progress item at the end of list.
     */
    class LoadingItemViewHolder extends RecyclerView.ViewHolder {
        public LoadingItemViewHolder(View root) {
            super(root);
            bindViews(root);
        }

        private void bindViews(View root) {
            TextView progressText = (TextView) root.findViewById(R.id.loading_list_item_title);
            progressText.setText(root.getContext().getString(R.string.order_history_loading));
        }
    }

    /**
     * View holder for item in history list.
     */
    class HistoryItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView itemTypeIcon;
        private TextView titleView;
        private TextView subTitleView;
        private TextView aquiredDateView;

        public HistoryItemViewHolder(View root) {
            super(root);
            bindViews(root);
        }

        private void bindViews(View root) {
            itemTypeIcon = (ImageView) root.findViewById(R.id.history_list_item_type_icon);
            titleView = (TextView) root.findViewById(R.id.history_list_item_title);
            subTitleView = (TextView) root.findViewById(R.id.history_list_item_subtitle);
            aquiredDateView = (TextView) root.findViewById(R.id.history_list_item_date);
        }

        private void bindHistoryItem(OrderHistoryItem historyItem) {
            populateContent(historyItem);
            // The provider is read from the adapter at bind time, so a row keeps the provider it
            // was bound with until it is bound again.
            setOnClickListeners(providerInfo, historyItem);
        }

        private void populateContent(OrderHistoryItem historyItem) {
            setTypeIcon(historyItem.permitCategory);
            setTitle(historyItem.name);
            setSubtitle(formatPrice(historyItem.price));
            setAquiredDate(historyItem.aquiredDate);
        }

        /**
         * Formats with CurrencyDecimalMode.PRECISE. A null or empty result hides the subtitle.
         */
        private String formatPrice(Double price) {
            return currencyFormatter.format(price, CurrencyDecimalMode.PRECISE);
        }

        /**
         * INVISIBLE keeps the icon's space in the row. Every branch sets the visibility, so a
         * recycled holder never keeps the previous item's icon state.
         */
        private void setTypeIcon(PermitCategory permitCategory) {
            if (permitCategory == null || permitCategory.type == PermitCategoryType.UNKNOWN) {
                itemTypeIcon.setVisibility(View.INVISIBLE);
            } else {
                Drawable categoryIcon = PermitCategoryIconSelector.getListIconDrawable(permitCategory.type);
                if (categoryIcon != null) {
                    itemTypeIcon.setImageDrawable(categoryIcon);
                    itemTypeIcon.setVisibility(View.VISIBLE);
                } else {
                    itemTypeIcon.setVisibility(View.INVISIBLE);
                }
            }
        }

        private void setTitle(String title) {
            titleView.setText(title);
        }

        /**
         * Null text is not written and the recycled text stays in the view, but null or empty
         * subtitles are hidden with GONE, so that stale text is never seen.
         */
        private void setSubtitle(String subtitle) {
            if (subtitle != null) {
                subTitleView.setText(subtitle);
            }
            int visibility = TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE;
            subTitleView.setVisibility(visibility);
        }

        /**
         * getTime gives epoch milliseconds for DateFormatter, so aquiredDate must not be null.
         */
        private void setAquiredDate(Date aquiredDate) {
            aquiredDateView.setText(DateFormatter.getFormattedDate(aquiredDate.getTime()));
        }

        /**
         * A new listener is set on every bind and replaces the one left by the row's previous
         * item.
         */
        private void setOnClickListeners(final ProviderInfo providerInfo, final OrderHistoryItem historyItem) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    historyListListener.onHistoryItemClicked(providerInfo, historyItem);
                }
            });
        }
    }
}
