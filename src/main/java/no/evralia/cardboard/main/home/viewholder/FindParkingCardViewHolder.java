/*
 * Holds the find-parking card and hands it a ProductCardConfig whenever the recycler binds this
 * row.
 */
package no.evralia.cardboard.main.home.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import no.evralia.cardboard.main.home.config.product.ProductCardConfig;
import no.evralia.cardboard.main.product.view.FindParkingCardView;

public class FindParkingCardViewHolder extends RecyclerView.ViewHolder {
    private final FindParkingCardView cardView;

    public FindParkingCardViewHolder(ViewGroup container) {
        super(container);
        // The container's first child must be a FindParkingCardView, or the cast throws.
        cardView = (FindParkingCardView) container.getChildAt(0);
    }

    public void setConfig(ProductCardConfig config) {
        cardView.setFromConfig(config);
    }
}
