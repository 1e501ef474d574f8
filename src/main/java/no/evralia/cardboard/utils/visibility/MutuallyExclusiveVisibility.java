package no.evralia.cardboard.utils.visibility;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Of the added views, only the one made visible shows; the others are gone.
 */
public class MutuallyExclusiveVisibility {
    private final List<View> views = new ArrayList<>();

    public void addView(View view) {
        views.add(view);
    }

    public void setVisibleView(View visibleView) {
        for (View view : views) {
            view.setVisibility(view == visibleView ? View.VISIBLE : View.GONE);
        }
    }
}
