/*
 * Builds the home screen's product card configurations, one method per product type. Each fills in
 * a title and icon from resources looked up through the held Context and attaches the caller's
 * click action. It also sorts a list of permit product groups into a shop type: none, generic, a
 * single product or a product group.
 */
package no.evralia.cardboard.main.home.config.product;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.product.group.PermitProductGroup;
import no.evralia.cardboard.utils.Action;

public class ProductConfigFactory {

    private final Context context;

    public ProductConfigFactory(Context context) {
        this.context = context;
    }

    public ProductCardConfig createStartParking(Action clickAction) {
        ProductCardConfig cardConfig = new ProductCardConfig(ProductType.START_PARKING);
        cardConfig.title = context.getString(R.string.parking_service_start_parking_title);
        cardConfig.iconResource = R.drawable.ic_product_parking_brand;
        cardConfig.clickAction = clickAction;

        return cardConfig;
    }

    public ProductCardConfig createFindParkingFacility(Action clickAction) {
        ProductCardConfig cardConfig = new ProductCardConfig(ProductType.FIND_PARKING);
        cardConfig.title = context.getString(R.string.find_parking_title);
        cardConfig.iconResource = R.drawable.img_p_house;
        cardConfig.clickAction = clickAction;

        return cardConfig;
    }

    /**
     * Uses the same icon as the start-parking card.
     */
    public ProductCardConfig createProductShop(Action clickAction) {
        ProductCardConfig cardConfig = new ProductCardConfig(ProductType.PRODUCT_SHOP);
        cardConfig.title = context.getString(R.string.product_shop_title);
        cardConfig.iconResource = R.drawable.ic_product_parking_brand;
        cardConfig.clickAction = clickAction;

        return cardConfig;
    }

    /**
     * Returns null when there is nothing to sell: a null or empty group list, or a single group
     * with no products. Two or more groups give GENERIC without looking inside them. One group
     * with exactly one product gives PRODUCT_SINGLE, and one group with, say, three products gives
     * PRODUCT_GROUP.
     */
    @Nullable
    public ProductShopType resolveShopType(List<PermitProductGroup>  productGroups) {
        if (productGroups == null || productGroups.isEmpty()) {
            return null;
        }

        if (productGroups.size() != 1) {
            return ProductShopType.GENERIC;
        }

        PermitProductGroup group = productGroups.get(0);
        if (group.products == null || group.products.isEmpty()) {
            return null;
        }

        return group.products.size() == 1 ? ProductShopType.PRODUCT_SINGLE : ProductShopType.PRODUCT_GROUP;
    }

}
