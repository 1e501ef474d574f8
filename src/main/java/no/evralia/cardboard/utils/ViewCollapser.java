/*
 * Both public methods change the height through the view's layout params. expand measures the
 * natural height and, when animated, grows from zero to it over 250 ms. collapse shrinks from the
 * current height to zero and then hides the view. Animated paths end with the height set back to
 * WRAP_CONTENT and then run the optional action from the animator's end callback; unanimated paths
 * run the action before returning.
 */
package no.evralia.cardboard.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows or hides a view by growing or shrinking its height. The action, if any, runs when the
 * view has reached its new state.
 */
public class ViewCollapser {
    private static final long DURATION_MS = 250;

    public static void expand(final View view, final Action onDone, boolean animate) {
        // Measures against the parent's width when the parent is a laid-out view, so wrapping
        // content gets its real height; a parent of width 0, or one that is not a View, falls back
        // to an unspecified width.
        int parentWidth = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
        int widthSpec = parentWidth > 0 ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int targetHeight = view.getMeasuredHeight();
        view.setVisibility(View.VISIBLE);
        if (!animate) {
            setHeight(view, ViewGroup.LayoutParams.WRAP_CONTENT);
            done(onDone);
            return;
        }
        // The height is set to 0 before the first layout after the view became visible, so the
        // full height never shows for a frame before the growth starts.
        setHeight(view, 0);
        animateHeight(view, 0, targetHeight, ViewGroup.LayoutParams.WRAP_CONTENT, onDone);
    }

    public static void collapse(final View view, final Action onDone, boolean animate) {
        // A view that is already gone or invisible has nothing to shrink, so it is made gone at
        // once and the action runs immediately.
        if (!animate || view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.GONE);
            done(onDone);
            return;
        }
        animateHeight(view, view.getHeight(), 0, ViewGroup.LayoutParams.WRAP_CONTENT, new Action() {
            @Override
            public void execute() {
                view.setVisibility(View.GONE);
                done(onDone);
            }
        });
    }

    private static void animateHeight(final View view, int from, int to, final int endHeight, final Action onEnd) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeight(view, (Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Ends at endHeight rather than the last animated value, so an expanded view keeps
                // following its content and a collapsed view is reset before it is made gone.
                setHeight(view, endHeight);
                done(onEnd);
            }
        });
        animator.start();
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no layout params keeps its size; the change is skipped instead of failing.
        if (params != null) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    private static void done(Action action) {
        if (action != null) {
            action.execute();
        }
    }
}
