/*
 * Holds the header image of the home list, setting its drawable on bind and exposing the ImageView
 * itself.
 */
package no.evralia.cardboard.main.home.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageViewHolder extends RecyclerView.ViewHolder {
    private final ImageView imageView;

    public ImageViewHolder(ViewGroup container) {
        super(container);
        // The container's first child must be an ImageView, or the cast throws.
        imageView = (ImageView) container.getChildAt(0);
    }

    public void setImageResource(int drawableResource) {
        imageView.setImageResource(drawableResource);
    }

    /**
     * Gives callers the view itself so they can change it beyond its drawable.
     */
    public ImageView getImageView() {
        return imageView;
    }
}
