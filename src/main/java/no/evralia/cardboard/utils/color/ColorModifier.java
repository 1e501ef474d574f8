package no.evralia.cardboard.utils.color;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

public class ColorModifier {
    /**
     * Tints a copy of the drawable and puts it on the left of the text view, keeping its other
     * compound drawables.
     */
    public static void updateDrawableLeftWithColor(TextView textView, @DrawableRes int drawableId, @ColorInt int color) {
        Drawable drawable = ContextCompat.getDrawable(textView.getContext(), drawableId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        Drawable[] drawables = textView.getCompoundDrawables();
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);
    }

    /**
     * The colour of the hex string with its brightness lowered by the given percentage.
     */
    @ColorInt
    public static int darkenColor(String hexColor, int percent) {
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(hexColor), hsv);
        hsv[2] = hsv[2] * (100 - percent) / 100f;
        return Color.HSVToColor(hsv);
    }
}
