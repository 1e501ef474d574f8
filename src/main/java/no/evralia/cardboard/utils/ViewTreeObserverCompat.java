/*
 * Removes a global layout listener from a view's tree observer, and does nothing when the view is
 * null instead of failing.
 */
package no.evralia.cardboard.utils;

import android.view.View;
import android.view.ViewTreeObserver;

public class ViewTreeObserverCompat {
    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (view != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }
}
