/*
 * Holds an InfoCardView and fills it from an InfoCardConfig when the recycler binds this row.
 */
package no.evralia.cardboard.main.home.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import no.evralia.cardboard.main.home.config.InfoCardConfig;
import no.evralia.cardboard.view.InfoCardView;

public class InfoCardViewHolder extends RecyclerView.ViewHolder {
    private final InfoCardView cardView;

    public InfoCardViewHolder(ViewGroup container) {
        super(container);
        // The container's first child must be an InfoCardView, or the cast throws.
        cardView = (InfoCardView) container.getChildAt(0);
    }

    public void setConfig(InfoCardConfig config) {
        cardView.setFromConfig(config);
    }
}
