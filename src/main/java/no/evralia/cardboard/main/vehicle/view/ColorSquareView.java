/*
 * Draws one colour swatch that switches between a selected and an unselected look. setHexColor
 * stores the colour and builds four shape drawables: rounded and square versions of the fill
 * colour, and of a darker shade from ColorModifier.darkenColor with amount 20. setAsSelected puts
 * the darker drawable on the outer frame and the fill on the inner background view, rounded when
 * selected and square otherwise. setHexColor must come before setAsSelected; until then the
 * drawables are null and the backgrounds are just cleared.
 */
package no.evralia.cardboard.main.vehicle.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.glt.aquarius.utils.DisplayUtils;

import no.evralia.cardboard.R;
import no.evralia.cardboard.utils.color.ColorModifier;

public class ColorSquareView extends FrameLayout {

    private FrameLayout frameLayout;
    private View backgroundView;
    private View selectableView;
    private String hexColor;
    private Drawable roundDrawableLight;
    private Drawable roundDrawableDark;
    private Drawable squareDrawableLight;
    private Drawable squareDrawableDark;
    /**
     * This is kept separate from View's own selected state, which is never changed here.
     */
    private boolean isSelected;

    public ColorSquareView(Context context) {
        super(context);
        init(context);
    }

    public ColorSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorSquareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflateLayout(context);
        bindViews();
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.color_square, this, true);
    }

    private void bindViews() {
        frameLayout = (FrameLayout) findViewById(R.id.color_square_frame);
        backgroundView = findViewById(R.id.color_square_background_view);
        selectableView = findViewById(R.id.color_square_selectable_view);
    }

    public void setHexColor(String hex) {
        hexColor = hex;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so hex
        // must be a valid #RRGGBB or #AARRGGBB value.
        initDrawables(Color.parseColor(hexColor), ColorModifier.darkenColor(hexColor, 20));
    }

    private void initDrawables(int fillColor, int strokeColor) {
        initLightRoundedDrawable(fillColor);
        initDarkRoundedDrawable(strokeColor);

        initLightSquaredDrawable(fillColor);
        initDarkSquaredDrawable(strokeColor);
    }

    private void initLightRoundedDrawable(int color) {
        roundDrawableLight = createRoundedShapeDrawable(color);
    }

    private void initDarkRoundedDrawable(int color) {
        roundDrawableDark = createRoundedShapeDrawable(color);
    }

    private void initLightSquaredDrawable(int color) {
        squareDrawableLight = createSquaredShapeDrawable(color);
    }

    private void initDarkSquaredDrawable(int color) {
        squareDrawableDark = createSquaredShapeDrawable(color);
    }

    @NonNull private ShapeDrawable createRoundedShapeDrawable(int fillColor) {
        // getDimension returns pixels already scaled for the screen density.
        float px = getResources().getDimension(R.dimen.color_square_border_radius);
        return createShapeDrawable(fillColor, px);
    }

    @NonNull private ShapeDrawable createSquaredShapeDrawable(int fillColor) {
        // A radius of 0 gives sharp corners.
        return createShapeDrawable(fillColor, 0F);
    }


    @NonNull private ShapeDrawable createShapeDrawable(int fillColor, float radiusPx) {
        // RoundRectShape expects eight values, an x and a y radius for each of the four corners,
        // so all corners share one radius.
        float radius[] = {radiusPx, radiusPx, radiusPx, radiusPx, radiusPx, radiusPx, radiusPx, radiusPx};
        // With no inner rectangle and no inner radii, the shape is solid with no cut-out.
        RoundRectShape rectShape = new RoundRectShape(radius, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(rectShape);
        shapeDrawable.getPaint().setColor(fillColor);
        shapeDrawable.getPaint().setStrokeWidth(DisplayUtils.dpToPixels(getResources(), 1));
        return shapeDrawable;
    }

    public void setAsSelected(boolean selected) {
        this.isSelected = selected;

        updateDrawables();
    }

    private void updateDrawables() {
        // Both views switch shape together, so the frame and the fill never mix rounded and square
        // corners.
        frameLayout.setBackground(isSelected ? roundDrawableDark : squareDrawableDark);
        backgroundView.setBackground(isSelected ? roundDrawableLight : squareDrawableLight);
    }

    public String getHexColor() {
        return hexColor;
    }

    public void setSquareClickListener(OnClickListener listener) {
        // Only the inner view receives clicks; ColorPicker climbs two parents from it to reach
        // this view.
        selectableView.setOnClickListener(listener);
    }
}
