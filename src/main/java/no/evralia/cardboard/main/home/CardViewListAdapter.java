/*
 * Feeds a RecyclerView with a home screen of cards in six groups: header image, info, active
 * parking, find-parking, product and permit. Each group's configs are kept in a
 * CardViewListDataManager, which maps adapter positions to view types and configs. The public add,
 * update, remove and find methods each change one group through that manager. onCreateViewHolder
 * wraps a card view in the shared card_list_item container, and onBindViewHolder hands the config
 * at that position to the matching holder. Binding the header stores its ImageView on the
 * ImageCardConfig, and the alpha methods later read that view to fade the header by how much of it
 * is still on screen.
 */
package no.evralia.cardboard.main.home;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Comparator;
import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.home.config.CardViewListConfig;
import no.evralia.cardboard.main.home.config.ImageCardConfig;
import no.evralia.cardboard.main.home.config.InfoCardConfig;
import no.evralia.cardboard.main.home.config.PermitCardConfig;
import no.evralia.cardboard.main.home.config.parking.ParkingCardConfig;
import no.evralia.cardboard.main.home.config.parking.ParkingCardConfigComparator;
import no.evralia.cardboard.main.home.config.product.ProductCardConfig;
import no.evralia.cardboard.main.home.config.product.ProductType;
import no.evralia.cardboard.main.home.data.CardViewListDataManager;
import no.evralia.cardboard.main.home.viewholder.FindParkingCardViewHolder;
import no.evralia.cardboard.main.home.viewholder.ImageViewHolder;
import no.evralia.cardboard.main.home.viewholder.InfoCardViewHolder;
import no.evralia.cardboard.main.home.viewholder.ParkingCardViewHolder;
import no.evralia.cardboard.main.home.viewholder.PermitCardViewHolder;
import no.evralia.cardboard.main.home.viewholder.ProductCardViewHolder;
import no.evralia.cardboard.main.parking.Parking;
import no.evralia.cardboard.main.parking.active.ActiveParkingCardView;
import no.evralia.cardboard.main.parking.active.ActiveParkingListener;
import no.evralia.cardboard.main.product.comm.ProductFacade;
import no.evralia.cardboard.main.product.permit.Permit;
import no.evralia.cardboard.main.product.permit.PermitCardView;
import no.evralia.cardboard.main.product.view.FindParkingCardView;
import no.evralia.cardboard.main.product.view.ProductCardView;
import no.evralia.cardboard.view.InfoCardView;

import static no.evralia.cardboard.main.home.data.CardViewListDataManager.TYPE_IMAGE_CARD;
import static no.evralia.cardboard.main.home.data.CardViewListDataManager.TYPE_INFO_CARD;
import static no.evralia.cardboard.main.home.data.CardViewListDataManager.TYPE_PARKING_CARD;
import static no.evralia.cardboard.main.home.data.CardViewListDataManager.TYPE_FIND_PARKING_CARD;
import static no.evralia.cardboard.main.home.data.CardViewListDataManager.TYPE_PRODUCT_CARD;
import static no.evralia.cardboard.main.home.data.CardViewListDataManager.TYPE_PERMIT_CARD;

public class CardViewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The manager is given this adapter at construction and owns every card list; all reads and
     * writes of card data in this class go through it.
     */
    private final CardViewListDataManager listDataManager = new CardViewListDataManager(this);
    /**
     * Raw Comparator used only to order the parking group; the other groups pass null to
     * addOrUpdateItem.
     */
    private final Comparator parkingConfigComparator;

    /**
     * Read only when a parking holder is created, so it must be set before the list first lays out
     * parking cards; holders made earlier keep the listener that was current then.
     */
    private ActiveParkingListener activeParkingListener;

    /**
     * Registers one list per view type before any card can be added, since every later call names
     * its group by that type.
     */
    public CardViewListAdapter() {
        // View types: 1 header, 2 info, 3 parking, 4 find parking, 5 product, 6 permit
        listDataManager.createList(TYPE_IMAGE_CARD);
        listDataManager.createList(TYPE_INFO_CARD);
        listDataManager.createList(TYPE_PARKING_CARD);
        listDataManager.createList(TYPE_FIND_PARKING_CARD);
        listDataManager.createList(TYPE_PRODUCT_CARD);
        listDataManager.createList(TYPE_PERMIT_CARD);
        parkingConfigComparator = new ParkingCardConfigComparator();
    }

    /**
     * There will be only one header card.
     */
    public void setHeaderCardConfig(ImageCardConfig newConfig) {
        // Decides among replace, remove and add by comparing object identity with the stored
        // header, not equals.
        CardViewListConfig currentConfig  = listDataManager.getFirstInList(TYPE_IMAGE_CARD);

            if (currentConfig != null) {
                if(newConfig != null) {
                    // Passing the very same config object again changes nothing; a different
                    // object, even if equal in content, replaces the stored one.
                    if(newConfig != currentConfig) {
                        listDataManager.replaceFirstInList(TYPE_IMAGE_CARD, newConfig);
                    }
                } else {
                    // A null config removes the header card, so the list then starts with whatever
                    // group comes next.
                    listDataManager.removeFirstInList(TYPE_IMAGE_CARD);
                }
            } else {
                if (newConfig != null) {
                    // With no current header and a null config, nothing happens.
                    listDataManager.addFirstInList(TYPE_IMAGE_CARD, newConfig);
                }
            }
    }

    public void addInfoCard(InfoCardConfig config) {
        // Added without a comparator, so info cards are not matched for update the way the
        // addOrUpdate methods match theirs.
        listDataManager.addItem(TYPE_INFO_CARD, config, null);
    }

    /**
     * Wraps the Parking in a fresh config, so the manager must find an existing card for it
     * through the comparator rather than by reference.
     */
    public void addOrUpdateParking(Parking parking) {
        ParkingCardConfig config = new ParkingCardConfig(parking);
        listDataManager.addOrUpdateItem(TYPE_PARKING_CARD, config, parkingConfigComparator);
    }

    public void addOrUpdateParking(ParkingCardConfig config) {
        listDataManager.addOrUpdateItem(TYPE_PARKING_CARD, config, parkingConfigComparator);
    }

    /**
     * Product and find-parking cards share ProductCardConfig but are kept in separate groups by
     * the type each method passes.
     */
    public void addOrUpdateProductCard(ProductCardConfig config) {
        listDataManager.addOrUpdateItem(TYPE_PRODUCT_CARD, config, null);
    }

    public void addOrUpdateFindParkingFacilityCard(ProductCardConfig config) {
        listDataManager.addOrUpdateItem(TYPE_FIND_PARKING_CARD, config, null);
    }

    /**
     * Removes every listed permit card whose permit ProductFacade no longer reports as cached,
     * leaving cached ones in place.
     */
    public void syncRemovedPermits() {
        List<PermitCardConfig> listedPermitConfigs = listDataManager.getPermitConfigList();
        if (listedPermitConfigs != null) {
            for (PermitCardConfig config : listedPermitConfigs) {
                if (!ProductFacade.isCached(config.permit)) {
                    listDataManager.removeItem(TYPE_PERMIT_CARD, config);
                }
            }
        }
    }

    public void addOrUpdatePermitCard(PermitCardConfig config) {
        listDataManager.addOrUpdateItem(TYPE_PERMIT_CARD, config, null);
    }

    public void removeInfoCard(InfoCardConfig config) {
        listDataManager.removeItem(TYPE_INFO_CARD, config);
    }

    /**
     * Looks the card up by parking id, so the Parking passed in only needs a matching parkingId,
     * not the same object.
     */
    public void removeParking(Parking parking) {
        removeParking(findParkingConfig(parking));
    }

    public ParkingCardConfig findParkingConfig(Parking parking) {
        return findParkingConfig(parking.parkingId);
    }

    /**
     * Linear scan of the parking group; returns the first config whose parking id equals the
     * argument, or null when the group is missing or nothing matches.
     */
    public ParkingCardConfig findParkingConfig(@NonNull String parkingId) {
        List<CardViewListConfig> dataList = listDataManager.getList(TYPE_PARKING_CARD);
        if (dataList != null) {
            for (CardViewListConfig config : dataList) {
                if (config instanceof ParkingCardConfig) {
                    ParkingCardConfig parkingConfig = (ParkingCardConfig) config;
                    if (parkingId.equals(parkingConfig.parking.parkingId)) {
                        return parkingConfig;
                    }
                }
            }
        }
        return null;
    }

    private void removeParking(ParkingCardConfig config) {
        listDataManager.removeItem(TYPE_PARKING_CARD, config);
    }

    /**
     * The config passed to removeItem is whatever findPermitConfig returns, which is null when no
     * permit card has that id.
     */
    public void removePermit(Permit permit) {
        listDataManager.removeItem(TYPE_PERMIT_CARD, findPermitConfig(permit));
    }

    public PermitCardConfig findPermitConfig(Permit permit) {
        return findPermitConfig(permit.id);
    }

    /**
     * Same linear first-match scan as findParkingConfig, keyed on permit.id within the permit
     * group.
     */
    public PermitCardConfig findPermitConfig(@NonNull String permitId) {
        List<CardViewListConfig> dataList = listDataManager.getList(TYPE_PERMIT_CARD);
        if (dataList != null) {
            for (CardViewListConfig config : dataList) {
                if (config instanceof PermitCardConfig) {
                    PermitCardConfig permitConfig = (PermitCardConfig) config;
                    if (permitId.equals(permitConfig.permit.id)) {
                        return permitConfig;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The manager decides the type from the position, which fixes both which holder is created and
     * which branch of onBindViewHolder runs.
     */
    @Override
    public int getItemViewType(int position) {
        return listDataManager.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every card type uses the same inflated container; the type-specific view is then added
        // to it in code.
        ViewGroup container = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_item, parent, false);
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_IMAGE_CARD) {
            container.addView(new ImageView(parent.getContext()));
            holder = new ImageViewHolder(container);
        } else if (viewType == TYPE_INFO_CARD) {
            container.addView(new InfoCardView(parent.getContext()));
            holder = new InfoCardViewHolder(container);
        } else if (viewType == TYPE_PARKING_CARD) {
            container.addView(new ActiveParkingCardView(parent.getContext()));
            // The listener is captured here, at creation, not at bind time.
            holder = new ParkingCardViewHolder(container, activeParkingListener);
        } else if (viewType == TYPE_FIND_PARKING_CARD) {
            container.addView(new FindParkingCardView(parent.getContext()));
            holder = new FindParkingCardViewHolder(container);
        } else if (viewType == TYPE_PRODUCT_CARD) {
            container.addView(new ProductCardView(parent.getContext()));
            holder = new ProductCardViewHolder(container);
        } else if (viewType == TYPE_PERMIT_CARD) {
            container.addView(new PermitCardView(parent.getContext()));
            holder = new PermitCardViewHolder(container);
        } else {
            // Any type outside 1..6 is rejected, including the 0 that getItemViewType gives for a
            // position past the last card.
            throw new IllegalStateException("viewType not supported!");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder's class, not on getItemViewType, so each holder class must match
        // exactly one view type from onCreateViewHolder.
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            // There is only one header, so its config is read as the first of its group rather
            // than by position.
            ImageCardConfig imageCardConfig = getImageCardConfig();
            if (imageCardConfig == null) {
                throw new IllegalStateException("ImageCardConfig is not set! ImageViewHolder should not be in this list.");
            }
            imageViewHolder.setImageResource(imageCardConfig.drawableResource);
            // Stores the bound ImageView on the config; until this runs, reCalculateHeaderAlpha
            // and delayedAlphaAdjustment find no view and do nothing.
            imageCardConfig.alphaView = imageViewHolder.getImageView();
            if (imageCardConfig.adjustAlpha) {
                applyHeaderAlpha(imageCardConfig);
            }
        } else if (holder instanceof InfoCardViewHolder) {
            InfoCardViewHolder infoCardHolder = (InfoCardViewHolder) holder;
            // The raw adapter position is passed together with the group type; turning it into
            // that group's config is left to the manager.
            CardViewListConfig cardConfig = listDataManager.getItem(TYPE_INFO_CARD, position);
            infoCardHolder.setConfig((InfoCardConfig) cardConfig);
        } else if (holder instanceof ParkingCardViewHolder) {
            ParkingCardViewHolder parkingCardHolder = (ParkingCardViewHolder) holder;
            CardViewListConfig cardConfig = listDataManager.getItem(TYPE_PARKING_CARD, position);
            parkingCardHolder.bindParkingConfig((ParkingCardConfig) cardConfig);
        } else if (holder instanceof FindParkingCardViewHolder) {
            FindParkingCardViewHolder findParkingCardViewHolder = (FindParkingCardViewHolder) holder;
            CardViewListConfig cardConfig = listDataManager.getItem(TYPE_FIND_PARKING_CARD, position);
            findParkingCardViewHolder.setConfig((ProductCardConfig) cardConfig);
        } else if (holder instanceof ProductCardViewHolder) {
            ProductCardViewHolder productCardHolder = (ProductCardViewHolder) holder;
            CardViewListConfig cardConfig = listDataManager.getItem(TYPE_PRODUCT_CARD, position);
            productCardHolder.setConfig((ProductCardConfig) cardConfig);
        } else if (holder instanceof PermitCardViewHolder) {
            PermitCardViewHolder permitCardHolder = (PermitCardViewHolder) holder;
            CardViewListConfig cardConfig = listDataManager.getItem(TYPE_PERMIT_CARD, position);
            permitCardHolder.setConfig((PermitCardConfig) cardConfig);
        }
    }

    private ImageCardConfig getImageCardConfig() {
        return (ImageCardConfig) listDataManager.getFirstInList(TYPE_IMAGE_CARD);
    }

    @Override
    public int getItemCount() {
        // The total over all groups, as counted by the manager.
        return listDataManager.getItemCount();
    }

    public void setActiveParkingListener(ActiveParkingListener parkingListener) {
        this.activeParkingListener = parkingListener;
    }

    /**
     * Which groups count as dynamic is decided by the manager, not here.
     */
    public void clearDynamicContent() {
        listDataManager.clearDynamicContent();
    }

    /**
     * Removes product cards by their ProductType rather than by config object.
     */
    public void removeProductShopCard() {
        listDataManager.removeProductType(ProductType.PRODUCT_SHOP);
    }

    public void clearPermitCards() {
        listDataManager.clearPermitCards();
    }

    /**
     * Sets currentAlpha to the fraction of the header still visible and applies it only when
     * adjustAlpha is set.
     */
    public void reCalculateHeaderAlpha() {
        ImageCardConfig imageCardConfig = getImageCardConfig();
        if (imageCardConfig != null && imageCardConfig.alphaView != null) {
            int headerHeight = imageCardConfig.alphaView.getHeight();
            Rect visibleRect = new Rect();
            imageCardConfig.alphaView.getLocalVisibleRect(visibleRect);
            // getLocalVisibleRect gives a top of 0 while the header is fully shown and a larger
            // top as it scrolls off.
            int visibleHeight = headerHeight - visibleRect.top;

            // Skips the update when the view has no height yet or top lies outside 0..height, so
            // currentAlpha keeps its last value.
            if (headerHeight > 0 && visibleRect.top >= 0 && visibleRect.top <= headerHeight) {
                // The division is done in int before widening: height 300 with top 100 gives 200 *
                // 100 / 300 = 66, so currentAlpha becomes 0.66; top 0 gives 1.0 and top 300 gives
                // 0.
                double percent = (visibleHeight * 100) / headerHeight;
                imageCardConfig.currentAlpha = (float) percent / 100.0F;

                if (imageCardConfig.adjustAlpha) {
                    applyHeaderAlpha(imageCardConfig);
                }
            }
        }
    }

    private void applyHeaderAlpha(ImageCardConfig imageCardConfig) {
        imageCardConfig.alphaView.setAlpha(imageCardConfig.currentAlpha);
    }

    /**
     * Re-runs the alpha calculation after interval milliseconds and keeps rescheduling while the
     * header alpha stays below 1. Starting from retryNumber 0, it runs at most six times, at retry
     * numbers 0 to 5.
     */
    public void delayedAlphaAdjustment(final int interval, final int retryNumber) {
        final ImageCardConfig imageCardConfig = getImageCardConfig();
        if (imageCardConfig != null && imageCardConfig.alphaView != null) {
            imageCardConfig.alphaView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reCalculateHeaderAlpha();
                    // The config captured at scheduling is checked here, but
                    // reCalculateHeaderAlpha reads the header config afresh.
                    if (retryNumber < 5 && imageCardConfig.alphaView.getAlpha() < 1) {
                        // the retry limit stops endless rescheduling if the logic above should fail
                        delayedAlphaAdjustment(interval, retryNumber + 1);
                    }
                }
            }, interval);
        }

    }

    /**
     * Finds the config's group from its class, then asks the manager for its position within that
     * group.
     */
    public int getListPosition(CardViewListConfig config) {
        return listDataManager.getListPosition(getConfigType(config), config);
    }

    private int getConfigType(CardViewListConfig config) {
        // A find-parking ProductCardConfig maps to 4, any other to 5, and any unmatched class
        // maps to 0.
        return config instanceof ImageCardConfig ? TYPE_IMAGE_CARD :
                config instanceof InfoCardConfig ? TYPE_INFO_CARD :
                        config instanceof ParkingCardConfig ? TYPE_PARKING_CARD :
                                config instanceof ProductCardConfig ? (((ProductCardConfig) config).configType == ProductType.FIND_PARKING ? TYPE_FIND_PARKING_CARD : TYPE_PRODUCT_CARD) :
                                        config instanceof PermitCardConfig ? TYPE_PERMIT_CARD : 0;
    }
}
