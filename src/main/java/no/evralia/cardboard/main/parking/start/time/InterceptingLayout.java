/*
 * Hands the decision to intercept touches to one listener; without a listener it intercepts
 * nothing, so touches reach the children as usual.
 */
package no.evralia.cardboard.main.parking.start.time;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Lets a MotionEventListener look at, and take, the touches meant for its children.
 */
public class InterceptingLayout extends FrameLayout {
    private MotionEventListener motionEventListener;

    public InterceptingLayout(Context context) {
        super(context);
    }

    public InterceptingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMotionEventListener(MotionEventListener motionEventListener) {
        this.motionEventListener = motionEventListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends this and the gesture's later touches to this layout's own
        // onTouchEvent, and the children get a cancel event.
        return motionEventListener != null && motionEventListener.onInterceptTouchEvent(ev);
    }
}
