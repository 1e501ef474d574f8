package no.evralia.cardboard.main.home.config;

import android.widget.ImageView;

/**
 * The header image; it fades out while it scrolls off the list.
 */
public class ImageCardConfig extends CardViewListConfig {
    public final int drawableResource;
    public ImageView alphaView;
    public boolean adjustAlpha = true;
    public float currentAlpha = 1F;

    public ImageCardConfig(int drawableResource) {
        this.drawableResource = drawableResource;
    }

    @Override
    public boolean isStatic() {
        return true;
    }
}
