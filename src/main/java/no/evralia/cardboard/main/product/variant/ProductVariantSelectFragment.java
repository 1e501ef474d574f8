/*
 * Shows one permit product's name, description and variants as a single-choice list and passes the
 * chosen variant to the host purchase activity. The product comes from the fragment arguments
 * built by getInstance, and views are found in onViewCreated before onActivityCreated fills them.
 * Each variant gets a checkable row whose view id comes from its variant id, and checkedLayoutId
 * carries the selection between setSelectedVariant, the row build and tap handling. When a row
 * reports a tap, every other row is unchecked so at most one stays checked.
 */
package no.evralia.cardboard.main.product.variant;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.product.group.PermitCategory;
import no.evralia.cardboard.main.product.permit.PermitProduct;
import no.evralia.cardboard.main.product.permit.ProductVariant;
import no.evralia.cardboard.main.product.purchase.ProductPurchaseActivity;
import no.evralia.cardboard.main.product.purchase.ProductPurchaseBundleManager;
import no.evralia.cardboard.main.product.view.CheckableProductVariantLayout;

public class ProductVariantSelectFragment extends Fragment implements CheckableProductVariantLayout.OnCheckedChangeListener {
    private ViewGroup productContainer;
    private ViewGroup variantsContainer;

    private TextView productNameView;
    private TextView productDescriptionView;
    private Button selectButton;

    private PermitProduct permitProduct;

    /**
     * Null until addProductVariantLayouts runs; it holds the rows in the same order as the
     * product's variants.
     */
    private List<CheckableProductVariantLayout> checkableVariants;
    /**
     * Null means no selection yet; otherwise it holds the id of the selected row, which is the
     * hash of the variant id.
     */
    private Integer checkedLayoutId;

    public static ProductVariantSelectFragment getInstance(PermitCategory permitCategory, PermitProduct permitProduct) {
        ProductVariantSelectFragment fragment = new ProductVariantSelectFragment();
        Bundle bundle = ProductPurchaseBundleManager.createBundle(permitCategory, permitProduct);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A null variant is ignored and keeps any earlier choice; the stored id only takes effect when
     * the rows are next built.
     */
    public void setSelectedVariant(ProductVariant variant) {
        if (variant != null) {
            checkedLayoutId = getLayoutIdFromVariant(variant);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.product_variant_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        productContainer = (ViewGroup) view.findViewById(R.id.product_variant_select_product_container);
        productNameView = (TextView) view.findViewById(R.id.product_variant_select_product_name);
        productDescriptionView = (TextView) view.findViewById(R.id.product_variant_select_product_description);
        variantsContainer = (ViewGroup) view.findViewById(R.id.product_variant_select_variants_container);
        selectButton = (Button) view.findViewById(R.id.product_variant_select_button);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run first, because setProductInfo and addProductVariantLayouts both read
        // permitProduct.
        setPermitProduct();
        setProductInfo();
        addProductVariantLayouts();
        setSelectClickListener();
    }

    private void setProductInfo() {
        setTextVisible(productNameView, permitProduct.name);
        setTextVisible(productDescriptionView, permitProduct.description);
        // The header container is hidden only when both the name and the description are empty.
        boolean isProductVisible = isVisible(productNameView) || isVisible(productDescriptionView);
        productContainer.setVisibility(isProductVisible ? View.VISIBLE : View.GONE);
    }

    private boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private void setTextVisible(TextView textView, String text) {
        // Null or empty text hides the view and leaves its old text in place.
        boolean visible = !TextUtils.isEmpty(text);
        if (visible) {
            textView.setText(text);
        }
        textView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setPermitProduct() {
        permitProduct = ProductPurchaseBundleManager.extractPermitProduct(getArguments());
    }

    private void addProductVariantLayouts() {
        // Clearing the container and the list first means that building the rows again does not
        // duplicate them.
        variantsContainer.removeAllViews();
        checkableVariants = new ArrayList<>();
        int variantsCount = permitProduct.variants.size();
        for (int i = 0; i < variantsCount; ++i) {
            ProductVariant variant = permitProduct.variants.get(i);
            // With no earlier selection, the first row is checked; otherwise only the row matching
            // checkedLayoutId is checked, so an id that matches no variant leaves every row
            // unchecked.
            boolean makeInitialChecked = shouldBeInitiallyChecked(variant, i);
            CheckableProductVariantLayout variantLayout = createVariantLayout(variant, makeInitialChecked);
            if (makeInitialChecked) {
                // Keeps checkedLayoutId in step with the default choice, so row 0 is remembered as
                // selected.
                checkedLayoutId = variantLayout.getId();
            }
            checkableVariants.add(variantLayout);
            variantsContainer.addView(variantLayout);
        }
    }

    private boolean shouldBeInitiallyChecked(ProductVariant variant, int i) {
        // Example: variants A, B, C after setSelectedVariant(B). At i = 0 checkedLayoutId is not
        // null and A does not match, so the result is false; at i = 1 B matches, so it is true.
        return (checkedLayoutId == null && i == 0) || wasChecked(variant);
    }

    private boolean wasChecked(ProductVariant variant) {
        // The null check must come first, because comparing the Integer with an int unboxes it.
        return checkedLayoutId != null && checkedLayoutId == getLayoutIdFromVariant(variant);
    }

    // Layout ids are derived from the variant id so a selection can be matched back to its variant.
    private int getLayoutIdFromVariant(ProductVariant variant) {
        return variant.id.hashCode();
    }

    private CheckableProductVariantLayout createVariantLayout(ProductVariant variant, boolean makeInitialChecked) {
        CheckableProductVariantLayout layout = new CheckableProductVariantLayout(getActivity());
        // The row's id is what every later lookup uses to find its variant, so it must be set
        // before the row is added.
        layout.setId(getLayoutIdFromVariant(variant));
        layout.bindProduct(variant, makeInitialChecked);
        layout.setCheckedChangeListener(this);
        return layout;
    }

    private void setSelectClickListener() {
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Assumes the host activity is a ProductPurchaseActivity; the cast fails
                // otherwise.
                ProductPurchaseActivity activity = (ProductPurchaseActivity) getActivity();
                ProductVariant variant = getCheckedVariant();
                // A tap with no checked row does nothing.
                if (variant != null) {
                    activity.onProductVariantSelected(variant);
                }
            }
        });
    }

    private ProductVariant getCheckedVariant() {
        // Resolves the checked row back to its variant by comparing each variant's derived id with
        // the row's id.
        int checkedLayoutId = getCheckedVariantLayoutId();
        for (ProductVariant variant : permitProduct.variants) {
            if (getLayoutIdFromVariant(variant) == checkedLayoutId) {
                return variant;
            }
        }
        return null;
    }

    private int getCheckedVariantLayoutId() {
        for (CheckableProductVariantLayout checkableProductVariantLayout : checkableVariants) {
            if (checkableProductVariantLayout.isChecked()) {
                return checkableProductVariantLayout.getId();
            }
        }
        // Returns 0 when no row is checked.
        return 0;
    }

    @Override
    public void onCheckedChanged(CheckableProductVariantLayout layout) {
        // Taps that arrive before the rows list exists are ignored.
        if (checkableVariants == null) return;
        for (CheckableProductVariantLayout variantLayout : checkableVariants) {
            boolean shouldBeChecked = variantLayout.getId() == layout.getId();
            if (shouldBeChecked) {
                checkedLayoutId = variantLayout.getId();
            }
            if (shouldBeChecked != variantLayout.isChecked()) {
                // toggle goes through setChecked, which does not notify the listener, so this loop
                // does not call itself again.
                variantLayout.toggle();
            }
        }
    }
}
