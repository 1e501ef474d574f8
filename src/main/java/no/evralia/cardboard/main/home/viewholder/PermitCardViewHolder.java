/*
 * Holds a PermitCardView and binds it to a PermitCardConfig when the recycler binds this row.
 */
package no.evralia.cardboard.main.home.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import no.evralia.cardboard.main.home.config.PermitCardConfig;
import no.evralia.cardboard.main.product.permit.PermitCardView;

public class PermitCardViewHolder extends RecyclerView.ViewHolder {
    private final PermitCardView cardView;

    public PermitCardViewHolder(ViewGroup container) {
        super(container);
        // The container's first child must be a PermitCardView, or the cast throws.
        cardView = (PermitCardView) container.getChildAt(0);
    }

    public void setConfig(PermitCardConfig config) {
        cardView.bindPermitConfig(config);
    }
}
