/*
 * Decides, for each touch event, whether the layout takes it from its children.
 */
package no.evralia.cardboard.main.parking.start.time;

import android.view.MotionEvent;

public interface MotionEventListener {
    boolean onInterceptTouchEvent(MotionEvent ev);
}
