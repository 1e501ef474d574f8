/*
 * A card-flip widget: a front and a back ImageView from a layout, animated by one ValueAnimator
 * that runs from 0 to 1 to flip and is reversed from 1 to 0 to flip back. The animator's fraction
 * is the only flip state: 0 shows the front, exactly 1 counts as flipped, and anything in between
 * means a flip is running. FlipListener rotates and scales the visible side on each frame and
 * swaps which view is visible when the fraction crosses 0.5. enableFlipAfterClicks installs a
 * click listener that needs a set number of clicks to reach the back but only one to return.
 */
package no.evralia.cardboard.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import no.evralia.cardboard.R;

public class FlipImageView extends FrameLayout {

    private ImageView frontView;
    private ImageView backView;
    private ValueAnimator flipAnimator;
    /**
     * Clicks still needed before the next flip to the back; every flip that actually starts resets
     * it to requiredClicks.
     */
    private int countDownClicks;
    private int requiredClicks;

    public FlipImageView(Context context) {
        super(context);
        init(context);
    }

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlipImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflateLayout(context);
        bindContainerViews();
        initFlipAnimator();
    }

    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.flip_image, this, true);
    }

    private void bindContainerViews() {
        frontView = findViewById(R.id.flip_image_front);
        backView = findViewById(R.id.flip_image_back);
    }

    /**
     * Built after bindContainerViews so the listener gets the bound views; its constructor hides
     * the back view, so the front shows first.
     */
    private void initFlipAnimator() {
        flipAnimator = ValueAnimator.ofFloat(0f, 1f);
        flipAnimator.addUpdateListener(new FlipListener(frontView, backView));
    }

    public void setFrontResource(int resourceId) {
        frontView.setImageResource(resourceId);
    }

    public void setBackResource(int resourceId) {
        backView.setImageResource(resourceId);
    }

    /**
     * With requiredClicks 3, clicks one and two lower the count to 2 and 1, and click three
     * reaches 0 and flips; while flipped, one click flips back. A value of 0 or less flips on the
     * first click. Any click listener set before is replaced.
     */
    public void enableFlipAfterClicks(int requiredClicks) {
        this.requiredClicks = requiredClicks;
        this.countDownClicks = this.requiredClicks;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFlipped()) {
                    toggleFlip();
                } else {
                    countDownClicks--;
                    if (countDownClicks <= 0) {
                        toggleFlip();
                    }
                }
            }
        });
    }

    /**
     * Does nothing while the animator is between 0 and 1, so a running flip cannot be restarted or
     * reversed halfway.
     */
    public void toggleFlip() {
        if (!isFlipping()) {
            countDownClicks = requiredClicks;
            if (isFlipped()) {
                flipAnimator.reverse();
            } else {
                flipAnimator.start();
            }
        }
    }

    private boolean isFlipping() {
        float fraction = flipAnimator.getAnimatedFraction();
        return fraction < 1 && fraction > 0;
    }

    private boolean isFlipped() {
        // Only a completed forward run leaves the fraction at 1; after a reverse it is back at 0,
        // which counts as not flipped.
        return flipAnimator.getAnimatedFraction() == 1;
    }

    private class FlipListener implements ValueAnimator.AnimatorUpdateListener {
        private final View front;
        private final View back;
        /**
         * Remembers which side is shown so visibility is switched once per crossing of 0.5, not on
         * every frame.
         */
        private boolean isFlipped;

        public FlipListener(View front, View back) {
            this.front = front;
            this.back = back;
            this.back.setVisibility(GONE);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = animation.getAnimatedFraction();
            // Scale is 0.625 + 1.5·(v − 0.5)²: at v = 0 and v = 1 it is 0.625 + 0.375 = 1.0, and
            // at v = 0.5 it drops to 0.625, so the card shrinks as it turns edge-on.
            float scaleBase = 0.625f + 1.5f * (value - 0.5f) * (value - 0.5f);

            // In the first half the front turns from 0 to 90 degrees; in the second the back turns
            // from −90 to 0, so it enters edge-on and ends face-on. At v = 0.75 the back is at −45
            // degrees.
            if (value <= 0.5) {
                front.setRotationY(180 * value);
                front.setScaleX(scaleBase);
                front.setScaleY(scaleBase);

                if (isFlipped) {
                    setStateFlipped(false);
                }

            } else {
                back.setRotationY(-180 * (1 - value));
                back.setScaleX(scaleBase);
                back.setScaleY(scaleBase);

                if (!isFlipped) {
                    setStateFlipped(true);
                }
            }
        }

        /**
         * Exactly one of the two views is visible after each call.
         */
        private void setStateFlipped(boolean isFlipped) {
            this.isFlipped = isFlipped;
            front.setVisibility(isFlipped ? GONE : VISIBLE);
            back.setVisibility(isFlipped ? VISIBLE : GONE);
        }
    }
}
