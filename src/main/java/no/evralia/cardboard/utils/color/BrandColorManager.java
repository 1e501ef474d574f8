/*
 * Reads brandColor through the image view's context and draws the image in that colour with
 * SRC_IN, which keeps the image's alpha shape and replaces all of its colours.
 */
package no.evralia.cardboard.utils.color;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import no.evralia.cardboard.R;

/**
 * Tints icons with the partner's brand colour.
 */
public class BrandColorManager {
    public static void applyBrandFilter(ImageView imageView) {
        int brandColor = ContextCompat.getColor(imageView.getContext(), R.color.brandColor);
        imageView.setColorFilter(brandColor, PorterDuff.Mode.SRC_IN);
    }
}
