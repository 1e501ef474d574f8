/*
 * Lays out a row of six fixed vehicle colour swatches with spacers between them and tracks the
 * selected one as a hex string. addColorViews sizes the swatches from the view's current width, so
 * it must run after layout. It rebuilds the row, selects the given colour or blue by default, then
 * frames the matching swatch. Tapping a swatch updates the selection and reframes every swatch.
 * Each selection change is reported to the optional listener.
 */
package no.evralia.cardboard.main.vehicle.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.glt.aquarius.utils.DisplayUtils;

import no.evralia.cardboard.R;

public class ColorPicker extends LinearLayout {

    /**
     * This must match the number of addColorView calls, or the computed widths will not fill the
     * row as planned.
     */
    private static final int NUMBER_OF_COLORS = 6;
    private static final int MIN_SPACE_DP = 10;
    /**
     * The row is split into equal blocks: each swatch takes 3 blocks and each gap takes 2.
     */
    private static final int BLOCKS_PER_ITEM = 3;
    private static final int BLOCKS_PER_SPACE = 2;

    private LinearLayout colorContainer;
    private String selectedHexColor;

    public ColorPicker(Context context) {
        super(context);
        init(context);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflateLayout(context);
        bindViews();
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.color_picker, this, true);
    }

    private void bindViews() {
        colorContainer = (LinearLayout) findViewById(R.id.color_picker_container);
    }

    public void addColorViews(String selectedHexColor) {
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // 6 swatches × 3 + 5 gaps × 2 = 28 blocks. With 560 px available, a block is 20 px, so
        // swatches are 60 px and gaps 40 px. Integer division can leave up to 27 px unused at the
        // end.
        int totalBlocks = NUMBER_OF_COLORS * BLOCKS_PER_ITEM + (NUMBER_OF_COLORS - 1) * BLOCKS_PER_SPACE;
        int blockWidth = availableWidth / totalBlocks;
        int squareWidth = BLOCKS_PER_ITEM * blockWidth;
        int spaceWidth = BLOCKS_PER_SPACE * blockWidth;
        int minSpaceWidthPx = DisplayUtils.dpToPixels(getResources(), MIN_SPACE_DP);
        // Gaps narrower than 10dp are widened to that minimum, and the rest of the width is shared
        // by the swatches. Example: 280 px wide with 10dp = 30 px gives a block of 10 and a gap of
        // 20 < 30. Gaps become 30, swatches share 280 − 150 = 130, which is 21 px each.
        if (spaceWidth < minSpaceWidthPx) {
            int totalSpaceWidth = minSpaceWidthPx * (NUMBER_OF_COLORS - 1);
            int availableSquareWidth = availableWidth - totalSpaceWidth;
            squareWidth = availableSquareWidth / NUMBER_OF_COLORS;
            spaceWidth = minSpaceWidthPx;
        }

        // Clearing first lets this be called again, for example after a size change, without
        // adding duplicate swatches.
        colorContainer.removeAllViews();
        addColorView(R.color.vehicle_blue, squareWidth, spaceWidth);
        addColorView(R.color.vehicle_green, squareWidth, spaceWidth);
        addColorView(R.color.vehicle_yellow, squareWidth, spaceWidth);
        addColorView(R.color.vehicle_red, squareWidth, spaceWidth);
        addColorView(R.color.vehicle_black, squareWidth, spaceWidth);
        // The last swatch gets no trailing spacer, so 5 gaps separate the 6 swatches.
        addColorView(R.color.vehicle_gray, squareWidth, spaceWidth, true);

        // A null or empty argument falls back to blue, and the listener is notified in either
        // case. A colour outside the six leaves no swatch framed.
        setSelectedHexColor(TextUtils.isEmpty(selectedHexColor)
                ? resourceToHexColor(getContext(), R.color.vehicle_blue)
                : selectedHexColor);
        frameSelectedColor();
    }

    private void setSelectedHexColor(String hexColor) {
        this.selectedHexColor = hexColor;
        if (colorChangeListener != null) {
            colorChangeListener.onHexColorChanged(selectedHexColor);
        }
    }

    private void addColorView(int colorResource, int squareWidth, int spaceWidth) {
        addColorView(colorResource, squareWidth, spaceWidth, false);
    }

    private void addColorView(int colorResource, int squareWidth, int spaceWidth, boolean isLast) {
        String hexColor = resourceToHexColor(getContext(), colorResource);
        ColorSquareView colorView = new ColorSquareView(getContext());
        colorView.setHexColor(hexColor);
        colorView.setSquareClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // The listener sits on an inner view of the square's inflated layout, so the
                // parent of its parent is the ColorSquareView. This depends on the nesting in the
                // color_square layout.
                ColorSquareView squareRoot = (ColorSquareView) v.getParent().getParent();
                onColorViewClicked(squareRoot);
            }
        });
        colorView.setLayoutParams(new LayoutParams(squareWidth, squareWidth));
        colorContainer.addView(colorView);
        if (!isLast) {
            addEmptyView(spaceWidth);
        }
    }

    private void addEmptyView(int width) {
        View horizontalSpacer = new View(getContext());
        horizontalSpacer.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
        colorContainer.addView(horizontalSpacer);
    }

    private void onColorViewClicked(ColorSquareView v) {
        setSelectedHexColor(v.getHexColor());
        frameSelectedColor();
    }

    private void frameSelectedColor() {
        int childCount = colorContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = colorContainer.getChildAt(i);
            // Spacers are plain Views and are skipped here.
            if (v instanceof ColorSquareView) {
                ColorSquareView squareView = (ColorSquareView) v;
                // The comparison ignores case, so a stored "#FFAABBCC" still matches the generated
                // "#ffaabbcc".
                boolean show = squareView.getHexColor().equalsIgnoreCase(selectedHexColor);
                squareView.setAsSelected(show);
            }
        }
    }

    public String getSelectedHexColor() {
        return selectedHexColor;
    }

    public static String resourceToHexColor(Context context, int colorResource) {
        int color = ContextCompat.getColor(context, colorResource);
        // toHexString of an opaque ARGB int gives 8 lower-case digits with alpha first, e.g.
        // 0xFF336699 becomes "#ff336699". Color.parseColor accepts this form.
        return "#" + Integer.toHexString(color);
    }

    private ColorChangeListener colorChangeListener;

    public void setChangeListener(ColorChangeListener colorChangeListener) {
        this.colorChangeListener = colorChangeListener;
    }

    public interface ColorChangeListener {
        void onHexColorChanged(String newHexColor);
    }
}
