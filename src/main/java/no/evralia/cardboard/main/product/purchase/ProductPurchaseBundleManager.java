package no.evralia.cardboard.main.product.purchase;

import android.os.Bundle;

import no.evralia.cardboard.main.product.group.PermitCategory;
import no.evralia.cardboard.main.product.permit.PermitProduct;

/**
 * Extras of the purchase screen and arguments of its variant list: the category and the product.
 */
public class ProductPurchaseBundleManager {
    private static final String EXTRA_PERMIT_CATEGORY = "EXTRA_PERMIT_CATEGORY";
    private static final String EXTRA_PERMIT_PRODUCT = "EXTRA_PERMIT_PRODUCT";

    public static Bundle createBundle(PermitCategory permitCategory, PermitProduct permitProduct) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_PERMIT_CATEGORY, permitCategory);
        bundle.putSerializable(EXTRA_PERMIT_PRODUCT, permitProduct);
        return bundle;
    }

    public static PermitCategory extractPermitCategory(Bundle bundle) {
        return (PermitCategory) bundle.getSerializable(EXTRA_PERMIT_CATEGORY);
    }

    public static PermitProduct extractPermitProduct(Bundle bundle) {
        return (PermitProduct) bundle.getSerializable(EXTRA_PERMIT_PRODUCT);
    }
}
