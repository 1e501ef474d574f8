/*
 * Holds one product card row: the card view is found once as the container's first child, and each
 * bind hands the row's config to that view.
 */
package no.evralia.cardboard.main.home.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import no.evralia.cardboard.main.home.config.product.ProductCardConfig;
import no.evralia.cardboard.main.product.view.ProductCardView;

public class ProductCardViewHolder extends RecyclerView.ViewHolder {
    private final ProductCardView cardView;

    public ProductCardViewHolder(ViewGroup container) {
        super(container);
        // The container's first child must be a ProductCardView, or this cast fails when the
        // holder is created.
        cardView = (ProductCardView) container.getChildAt(0);
    }

    public void setConfig(ProductCardConfig config) {
        cardView.setFromConfig(config);
    }
}
