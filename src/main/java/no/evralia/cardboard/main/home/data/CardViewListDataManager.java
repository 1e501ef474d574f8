/*
 * Keeps the home screen's cards in one list per card type, keyed by the TYPE_ constants. It
 * presents them to the adapter as one flat list in which the types appear in ascending constant
 * order. Every flat position is the sum of the sizes of all lower-numbered type lists plus an
 * index within the type's own list. Each change sends the matching insert, change or remove
 * notification to the adapter at that flat position. A type's list must be created with createList
 * before items can be added, and lists that do not exist count as empty.
 */
package no.evralia.cardboard.main.home.data;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.evralia.cardboard.main.home.CardViewListAdapter;
import no.evralia.cardboard.main.home.config.CardViewListConfig;
import no.evralia.cardboard.main.home.config.PermitCardConfig;
import no.evralia.cardboard.main.home.config.product.ProductCardConfig;
import no.evralia.cardboard.main.home.config.product.ProductType;
import no.evralia.cardboard.utils.ParkoLog;

public class CardViewListDataManager {

    private static final ParkoLog logger = new ParkoLog();

    /**
     * These values serve as the adapter's view types and as sort keys: a smaller value places that
     * type's cards earlier in the flat list.
     */
    public static final int TYPE_IMAGE_CARD = 1;
    public static final int TYPE_INFO_CARD = 2;
    public static final int TYPE_PARKING_CARD = 3;
    public static final int TYPE_FIND_PARKING_CARD = 4;
    public static final int TYPE_PRODUCT_CARD = 5;
    public static final int TYPE_PERMIT_CARD = 6;

    private final CardViewListAdapter adapter;
    /**
     * One list per card type; a type has no entry until createList is called for it.
     */
    private final Map<Integer,ArrayList<CardViewListConfig>> dataMap;

    public CardViewListDataManager(CardViewListAdapter adapter) {
        this.adapter = adapter;
        dataMap = new HashMap<>();
    }

    /**
     * Replaces any existing list for the type with a new empty one and sends no adapter
     * notification.
     */
    public void createList(int dataType) {
        dataMap.put(dataType, new ArrayList<CardViewListConfig>());
    }

    /**
     * Returns null when the permit list was never created. Otherwise it returns a new list holding
     * only the entries that are PermitCardConfig instances, in their order.
     */
    public List<PermitCardConfig> getPermitConfigList() {
        List<CardViewListConfig> list = getList(TYPE_PERMIT_CARD);
        List<PermitCardConfig> result = null;
        if (list != null) {
            result = new ArrayList<>();
            for (CardViewListConfig cardViewListConfig : list) {
                if (cardViewListConfig instanceof PermitCardConfig) {
                    result.add((PermitCardConfig) cardViewListConfig);
                }
            }
        }

        return result;
    }

    @Nullable
    public List<CardViewListConfig> getList(int dataType) {
        return dataMap.get(dataType);
    }

    @Nullable
    public CardViewListConfig getFirstInList(int dataType) {
        List<CardViewListConfig> dataList = getList(dataType);
        return dataList != null && !dataList.isEmpty() ? dataList.get(0) : null;
    }

    /**
     * Does nothing when the type's list was not created. The inserted card becomes the first of
     * its type, so its flat position equals the count of cards in all lower types.
     */
    public void addFirstInList(int dataType, CardViewListConfig cardViewListConfig) {
        List<CardViewListConfig> dataList = getList(dataType);
        if (dataList != null) {
            dataList.add(0, cardViewListConfig);
            adapter.notifyItemInserted(getListCountBeforeType(dataType));
        }
    }

    public void removeFirstInList(int dataType) {
        List<CardViewListConfig> dataList = getList(dataType);
        if (dataList != null && !dataList.isEmpty()) {
            dataList.remove(0);
            notifyItemRemove(getListCountBeforeType(dataType));
        }
    }

    /**
     * Swaps the first card of the type in place and reports one change rather than a remove plus
     * an insert; does nothing when the list is missing or empty.
     */
    public void replaceFirstInList(int dataType, CardViewListConfig cardViewListConfig) {
        List<CardViewListConfig> dataList = getList(dataType);
        if (dataList != null && !dataList.isEmpty()) {
            dataList.remove(0);
            dataList.add(0, cardViewListConfig);
            adapter.notifyItemChanged(getListCountBeforeType(dataType));
        }
    }

    /**
     * Ignores a card the list already contains, as judged by equals. With a comparator the list is
     * re-sorted after appending, so the notified position is looked up afterwards instead of being
     * taken as the last index. Throws IllegalStateException when the list was not created or when
     * a second image card is added.
     */
    public void addItem(int dataType, CardViewListConfig cardViewListConfig, @Nullable Comparator<Object> comparator) {
        List<CardViewListConfig> dataList = dataMap.get(dataType);
        ensureAddAllowed(dataType, dataList);

        if (dataList.contains(cardViewListConfig)) {
            return;
        }

        dataList.add(cardViewListConfig);
        if (comparator != null) {
            Collections.sort(dataList, comparator);
        }

        int listPosition = getListPosition(dataType, cardViewListConfig);
        logger.d("CardViewListDataManager.addItem() dataType: " + dataType + ", listPosition: " + listPosition);

        adapter.notifyItemInserted(listPosition);
    }

    private void ensureAddAllowed(int dataType, List<CardViewListConfig> dataList) {
        if (dataList == null) {
            throw new IllegalStateException("Data list is not initialized for type " + dataType);
        }
        // The image card list holds at most one item.
        if (!dataList.isEmpty() && dataType == TYPE_IMAGE_CARD) {
            throw new IllegalStateException("Illegal add! TYPE_IMAGE_CARD currently only supports ONE item.");
        }

    }

    /**
     * Equality of configs decides between inserting a new card and replacing an existing one in
     * place. The type's list must already exist.
     */
    public void addOrUpdateItem(int dataType, CardViewListConfig cardViewListConfig, @Nullable Comparator<Object> comparator) {
        List<CardViewListConfig> dataList = dataMap.get(dataType);
        if (!dataList.contains(cardViewListConfig)) {
            addItem(dataType, cardViewListConfig, comparator);
        } else {
            updateItem(dataType, cardViewListConfig);
        }
    }

    /**
     * Puts the new object at the index of its equal, so the list keeps its order and only a change
     * is reported; callers reach this only when the card is present.
     */
    private void updateItem(int dataType, CardViewListConfig cardViewListConfig) {
        List<CardViewListConfig> dataList = getList(dataType);
        int index = dataList.indexOf(cardViewListConfig);

        dataList.remove(index);
        dataList.add(index, cardViewListConfig);

        int listPosition = getListPosition(dataType, cardViewListConfig);
        logger.d("CardViewListDataManager.updateItem() dataType: " + dataType + ", listPosition: " + listPosition);

        adapter.notifyItemChanged(listPosition);
    }

    /**
     * Returns -1 when the card is not in its type's list. Example: with one image card and two
     * info cards, the parking card at index 1 sits at flat position 1 + 2 + 1 = 4.
     */
    public int getListPosition(int dataType, CardViewListConfig cardViewListConfig) {
        List<CardViewListConfig> dataList = dataMap.get(dataType);
        int listIndex = dataList.indexOf(cardViewListConfig);

        return listIndex >= 0 ? getListCountBeforeType(dataType) + listIndex : -1;
    }

    /**
     * Sums the sizes of all types whose constant is smaller than the requested one. The result is
     * both the flat position of that type's first card and the offset subtracted to turn a flat
     * position back into a list index.
     */
    private int getListCountBeforeType(int dataType) {
        int count = 0;

        count += getBeforeCountForType(TYPE_IMAGE_CARD, dataType);
        count += getBeforeCountForType(TYPE_INFO_CARD, dataType);
        count += getBeforeCountForType(TYPE_PARKING_CARD, dataType);
        count += getBeforeCountForType(TYPE_FIND_PARKING_CARD, dataType);
        count += getBeforeCountForType(TYPE_PRODUCT_CARD, dataType);
        count += getBeforeCountForType(TYPE_PERMIT_CARD, dataType);

        return count;
    }

    private int getBeforeCountForType(int beforeType, int requestingType) {
        return beforeType < requestingType ? getCountForType(beforeType) : 0;
    }

    private int getCountForType(int dataType) {
        List<CardViewListConfig> data = getList(dataType);
        return data != null ? data.size() : 0;
    }

    /**
     * Removes every product card whose configType matches, each with its own removal notification.
     * Every entry in the product list is cast to ProductCardConfig here.
     */
    public void removeProductType(ProductType productType) {
        List<CardViewListConfig> dataList = getList(TYPE_PRODUCT_CARD);
        if (dataList != null && !dataList.isEmpty()) {
            // Iterate over a copy, removeItem() modifies the underlying list
            for (CardViewListConfig config : new ArrayList<>(dataList)) {
                ProductCardConfig productCardConfig = (ProductCardConfig) config;
                if (productCardConfig.configType == productType) {
                    removeItem(TYPE_PRODUCT_CARD, productCardConfig);
                }
            }
        }
    }

    // Removes all permit cards, static ones included
    public void clearPermitCards() {
        clearDataType(TYPE_PERMIT_CARD, false);
    }

    // Removes the non-static cards of every type
    public void clearDynamicContent() {
        clearDataType(TYPE_IMAGE_CARD, true);
        clearDataType(TYPE_INFO_CARD, true);
        clearDataType(TYPE_PARKING_CARD, true);
        clearDataType(TYPE_FIND_PARKING_CARD, true);
        clearDataType(TYPE_PRODUCT_CARD, true);
        clearDataType(TYPE_PERMIT_CARD, true);
    }

    private void clearDataType(int dataType, boolean removeDynamicOnly) {
        List<CardViewListConfig> dataList = getList(dataType);
        if (removeDynamicOnly) {
            removeDynamicInList(dataType, dataList);
        } else {
            removeAllInList(dataType, dataList);
        }
    }

    private void removeDynamicInList(int dataType, List<CardViewListConfig> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            // Iterate over a copy, removeItem() modifies the underlying list
            for (CardViewListConfig config : new ArrayList<>(dataList)) {
                if (!config.isStatic()) {
                    removeItem(dataType, config);
                }
            }
        }
    }

    /**
     * The flat position is taken before removal, because afterwards the card can no longer be
     * found. Null cards and cards absent from the list are ignored.
     */
    public void removeItem(int dataType, CardViewListConfig cardViewListConfig) {
        if (cardViewListConfig != null) {
            int listPosition = getListPosition(dataType, cardViewListConfig);
            if (listPosition >= 0) {
                List<CardViewListConfig> dataList = getList(dataType);
                dataList.remove(cardViewListConfig);

                logger.d("CardViewListDataManager.removeItem() dataType: " + dataType + ", listPosition: " + listPosition);
                notifyItemRemove(listPosition);
            }
        }
    }

    /**
     * Reports the whole block in one range notification, starting where the type begins in the
     * flat list.
     */
    private void removeAllInList(int dataType, List<CardViewListConfig> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            int positionStart = getListCountBeforeType(dataType);
            int itemCount = dataList.size();

            dataList.clear();
            notifyItemRangeRemoved(positionStart, itemCount);
        }
    }

    /**
     * Turns a flat adapter position into an index in the type's list, so the position must fall
     * inside that type's block or the list lookup throws. Returns null when the list is missing or
     * empty.
     */
    public CardViewListConfig getItem(int dataType, int listPosition) {
        List<CardViewListConfig> dataList = getList(dataType);

        CardViewListConfig cardViewListConfig = null;
        if (dataList != null && !dataList.isEmpty()) {
            int arrayIndex = getArrayListIndex(dataType, listPosition);
            cardViewListConfig = dataList.get(arrayIndex);
        }

        return cardViewListConfig;
    }

    private int getArrayListIndex(int dataType, int listPosition) {
        return listPosition - getListCountBeforeType(dataType);
    }

    /**
     * Total of all type lists; missing lists count as zero.
     */
    public int getItemCount() {
        return getCountForType(TYPE_IMAGE_CARD) +
                getCountForType(TYPE_INFO_CARD) +
                getCountForType(TYPE_PARKING_CARD) +
                getCountForType(TYPE_FIND_PARKING_CARD) +
                getCountForType(TYPE_PRODUCT_CARD) +
                getCountForType(TYPE_PERMIT_CARD);

    }

    /**
     * Checks types in ascending order and returns the first whose block ends after the position.
     * Example: with counts 1, 2, 0, 0, 3, 0, position 3 is past image (ends at 1) and info (ends
     * at 3), skips parking and find-parking (both end at 3), and lands in product (ends at 6).
     * Positions at or past the total give 0.
     */
    public int getItemViewType(int position) {
        int result = 0;
        if (isItemViewType(TYPE_IMAGE_CARD, position)) {
            result = TYPE_IMAGE_CARD;
        } else if (isItemViewType(TYPE_INFO_CARD, position)) {
            result = TYPE_INFO_CARD;
        } else if (isItemViewType(TYPE_PARKING_CARD, position)) {
            result = TYPE_PARKING_CARD;
        } else if (isItemViewType(TYPE_FIND_PARKING_CARD, position)) {
            result = TYPE_FIND_PARKING_CARD;
        } else if (isItemViewType(TYPE_PRODUCT_CARD, position)) {
            result = TYPE_PRODUCT_CARD;
        } else if (isItemViewType(TYPE_PERMIT_CARD, position)) {
            result = TYPE_PERMIT_CARD;
        }

        return result;
    }

    private boolean isItemViewType(int dataType, int position) {
        return (position < getListCountBeforeType(dataType) + getCountForType(dataType));
    }

    /**
     * Every removal path goes through this method or the range variant below, so each removal also
     * schedules the adapter's delayed alpha adjustment.
     */
    public void notifyItemRemove(int position) {
        adapter.notifyItemRemoved(position);
        adapter.delayedAlphaAdjustment(150, 0);
    }

    public void notifyItemRangeRemoved(int startPosition, int itemCount) {
        adapter.notifyItemRangeRemoved(startPosition, itemCount);
        adapter.delayedAlphaAdjustment(150, 0);
    }

}
