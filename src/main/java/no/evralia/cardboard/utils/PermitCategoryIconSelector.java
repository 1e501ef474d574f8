/*
 * Maps a permit category to a drawable resource for list rows, cards or the shop entry. Two
 * parallel switches pick the small and the brand variant of the same category's icon, and each
 * falls back to a generic permit icon. The shop icon reuses the brand lookup when exactly one
 * product group exists.
 */
package no.evralia.cardboard.utils;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import java.util.List;

import no.evralia.cardboard.ParkoApplication;
import no.evralia.cardboard.R;
import no.evralia.cardboard.main.product.group.PermitCategoryType;
import no.evralia.cardboard.main.product.group.PermitProductGroup;

public class PermitCategoryIconSelector {

    public static Drawable getListIconDrawable(PermitCategoryType categoryType) {
        int iconDrawableId = getListIconDrawableResource(categoryType);
        // Resolved through the app-wide context from ParkoApplication, so callers need no Context
        // of their own.
        return ContextCompat.getDrawable(ParkoApplication.getContext(), iconDrawableId);
    }

    private static int getListIconDrawableResource(PermitCategoryType categoryType) {
        // Default for a null category and for any enum value not listed in the switch below.
        int imageId = R.drawable.ic_product_permit_small;
        if (categoryType != null) {
            switch (categoryType) {
                case AUTOPARK:
                    imageId = R.drawable.ic_product_autopark_small;
                    break;
                case PARKING:
                    imageId = R.drawable.ic_product_parking_small;
                    break;
                case STUDDED_TIRES_TICKET:
                    imageId = R.drawable.ic_product_tire_small;
                    break;
                case COMPANY_PERMIT:
                    imageId = R.drawable.ic_product_company_permit_small;
                    break;
                case CRAFTSMAN_PERMIT:
                    imageId = R.drawable.ic_product_craftsman_permit_small;
                    break;
            }
        }
        return imageId;
    }

    public static int getCardViewIconResource(PermitCategoryType categoryType) {
        // Same cases as the small-icon lookup; a category added to one switch needs adding to the
        // other to keep list and card icons matched.
        int imageId = R.drawable.ic_product_permit_brand;
        if (categoryType != null) {
            switch (categoryType) {
                case AUTOPARK:
                    imageId = R.drawable.ic_product_autopark_brand;
                    break;
                case PARKING:
                    imageId = R.drawable.ic_product_parking_brand;
                    break;
                case STUDDED_TIRES_TICKET:
                    imageId = R.drawable.ic_product_tire_brand;
                    break;
                case COMPANY_PERMIT:
                    imageId = R.drawable.ic_product_company_permit_brand;
                    break;
                case CRAFTSMAN_PERMIT:
                    imageId = R.drawable.ic_product_craftsman_permit_brand;
                    break;
            }
        }
        return imageId;
    }

    public static int getShopIconResource(@NonNull List<PermitProductGroup> productGroups) {
        int image;
        // Example: a single group of type PARKING yields the parking brand icon, while an empty
        // list or two groups yields the general shop icon.
        if (productGroups.size() == 1) {
            PermitProductGroup productGroup = productGroups.get(0);
            // A null type here still falls back to the generic permit brand icon through the
            // lookup's default.
            PermitCategoryType permitCategoryType = productGroup.category.type;
            image = getCardViewIconResource(permitCategoryType);
        } else {
            image = R.drawable.ic_products_shop_brand;
        }
        return image;
    }

}
