/*
 * A LinearLayout that inflates a layout holding a Button and a ProgressBar, and sends clicks,
 * enabled state and text on to that inner button. Each constructor runs init, which inflates,
 * binds both views by id, applies text and text color from XML attributes when they are given, and
 * then sets a Roboto Medium typeface. showProgress shows the progress bar and, unless told
 * otherwise, disables the button while it is shown.
 */
package no.evralia.cardboard.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import no.evralia.cardboard.R;

public class BorderlessProgressButton extends LinearLayout {
    private Button button;
    private ProgressBar progressBar;

    public BorderlessProgressButton(Context context) {
        super(context);
        init(context, null);
    }

    public BorderlessProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BorderlessProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The order matters: bindViews only finds children after inflateLayout has added them, and
     * both attribute and typeface steps use the bound button.
     */
    private void init(Context context, AttributeSet attrs) {
        inflateLayout(context);
        bindViews();
        if (attrs != null) {
            applyTextAttributes(context, attrs);
        }
        applyRobotoMedium(context);
    }

    /**
     * Protected so a subclass can inflate another layout, but that layout must still contain the
     * two ids bindViews looks up, or findViewById returns null and later calls on button or
     * progressBar fail.
     */
    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.progress_button, this, true);
    }

    protected void bindViews() {
        button = findViewById(R.id.progress_button_button);
        progressBar = findViewById(R.id.progress_button_progress);
    }

    private void applyTextAttributes(Context context, AttributeSet attrs) {
        // Reads the ProgressButton styleable with no default style attribute or resource; the
        // TypedArray is recycled once text and color are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton, 0, 0);
        // A missing or empty text leaves the layout's text in place.
        String text = a.getString(R.styleable.ProgressButton_android_text);
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }

        // Black is used when the XML gives no textColor.
        int defaultTextColor = ContextCompat.getColor(context, R.color.black);
        int textColor = a.getColor(R.styleable.ProgressButton_android_textColor, defaultTextColor);
        setTextColor(button, textColor);
        a.recycle();
    }

    /**
     * Keeps the disabled, pressed and focused colors the button already has and replaces only the
     * default color; a negative state attribute means "this state is not set", so it matches a
     * disabled view.
     */
    private void setTextColor(TextView textView, int textColor) {
        int disabledState = -android.R.attr.state_enabled;
        int pressedState = android.R.attr.state_pressed;
        int focusedState = android.R.attr.state_focused;

        int disabledColor = getColorForState(textView, disabledState);
        int pressedColor = getColorForState(textView, pressedState);
        int focusedColor = getColorForState(textView, focusedState);

        textView.setTextColor(createColorStateList(textColor, disabledColor, pressedColor, focusedColor));
    }

    private ColorStateList createColorStateList(int textColor, int disabledColor,
                                                int pressedColor, int focusedColor) {
        // ColorStateList picks the first entry whose states all match, so order decides priority:
        // a button that is both disabled and pressed gets disabledColor, and the empty set at the
        // end catches every other state with textColor.
        return new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[0]
                },
                new int[]{disabledColor, pressedColor, focusedColor, textColor}
        );
    }

    /**
     * Asks the button's current color list for a single state; when that list has no entry for it,
     * the system secondary_text_dark color is returned instead.
     */
    private int getColorForState(TextView textView, int androidStateAttr) {
        return textView.getTextColors().getColorForState(
                new int[]{androidStateAttr},
                ContextCompat.getColor(textView.getContext(), android.R.color.secondary_text_dark));
    }

    private void applyRobotoMedium(Context context) {
        // A new Typeface is loaded from the app assets for each button that is built.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
        button.setTypeface(typeface);
    }

    /**
     * The listener goes to the inner button, not to this layout, so only taps the button receives
     * are reported.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    @Override
    public boolean callOnClick() {
        return button.callOnClick();
    }

    public void showProgress(boolean on) {
        showProgress(on, false);
    }

    /**
     * With showWhileDisabled true only the progress bar changes and the button's enabled state is
     * left as it was; for example showProgress(false) re-enables the button, while
     * showProgress(false, true) does not touch it.
     */
    public void showProgress(boolean on, boolean showWhileDisabled) {
        progressBar.setVisibility(on ? VISIBLE : GONE);
        boolean buttonEnabled = !on;
        if (!showWhileDisabled) {
            button.setEnabled(buttonEnabled);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Keeps the layout's own enabled state and the inner button's in step.
        super.setEnabled(enabled);
        button.setEnabled(enabled);
    }

    public void setText(String text) {
        button.setText(text);
    }
}
