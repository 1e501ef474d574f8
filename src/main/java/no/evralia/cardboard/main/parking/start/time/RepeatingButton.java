package no.evralia.cardboard.main.parking.start.time;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import no.evralia.cardboard.utils.Action;

@SuppressWarnings("PMD.DataClass")
public class RepeatingButton extends ImageButton {
    private static final long STARTING_REPEAT_DELAY_MS = 1_000;
    private static final long MINIMUM_REPEAT_DELAY_MS = 100;
    private static final double REPEAT_DELAY_DECREASE_FACTOR = 0.7;
    private long currentRepeatDelayMs = STARTING_REPEAT_DELAY_MS;

    private Handler handler;
    private Runnable runnable;
    private Action repeatAction;

    public RepeatingButton(Context context) {
        super(context);
        init();
    }

    public RepeatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RepeatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                if (repeatAction != null) {
                    repeatAction.execute();
                }

                // Delays shrink by 0.7 per repeat with a 100 ms floor: 1000, 700, 490, 343, 240,
                // 168, 117, then 100. The computed 81 is raised to 100, and later values stay at
                // 100.
                currentRepeatDelayMs = Math.max(currentRepeatDelayMs, MINIMUM_REPEAT_DELAY_MS);

                handler.postDelayed(this, currentRepeatDelayMs);

                currentRepeatDelayMs = (long) (currentRepeatDelayMs * REPEAT_DELAY_DECREASE_FACTOR);
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release is handled even when disabled, so a button disabled while held stops repeating.
        if (isEnabled() || event.getAction() != MotionEvent.ACTION_DOWN) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //Below is performed to paint the button while holding it
                    setPressed(true);
                    // The action runs once immediately on press. Repeats then follow at the
                    // shrinking delays.
                    handler.post(runnable);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    // Below is performed to stop the repeat before or after a click event
                    setPressed(false);
                    handler.removeCallbacks(runnable);
                    // Reset so that the next press starts at the slow initial delay again.
                    currentRepeatDelayMs = STARTING_REPEAT_DELAY_MS;
                    return true;
            }
        }

        // Presses on disabled buttons and unhandled actions fall through to the default ImageButton
        // handling.
        return super.onTouchEvent(event);
    }

    public void setRepeatAction(Action action) {
        this.repeatAction = action;
    }
}
